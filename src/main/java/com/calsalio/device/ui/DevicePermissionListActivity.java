/*
 * Lists the users authorised on a device and lets them be removed with a swipe menu. initView
 * builds the list and fetches the users for the device id, showing them only on a zero result
 * code. The title-bar icon opens DeviceShareActivity with the same DeviceBean. A swipe delete
 * opens a confirmation dialog. Confirming calls delAuthUser, which deletes on the server and
 * removes the row on code 0. Otherwise it shows the server message after passing it through
 * HeTDeviceLanguageSDK.
 */
package com.calsalio.device.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.adpter.DevicePermissionAdapter;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

import rx.functions.Action1;

public class DevicePermissionListActivity extends BaseDeviceActivity implements DevicePermissionAdapter.ISwipeMenuClickListener {
    private SwipeMenuRecyclerView mRecyclerView;
    private DeviceBean deviceBean;
    private DevicePermissionAdapter adpter;

    @Override
    public int getLayoutId() {
        return R.layout.device_permission_list_activity;
    }

    @Override
    public void initView() {
        super.initView();

        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DeviceBean");

        setTopTitle(getResources().getString(R.string.device_permission_title));

        setRightIcon(R.drawable.device_permission_right_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean", deviceBean);
                jumpToTarget(DeviceShareActivity.class, bundle);
            }
        });
        // The adapter is created here before the fetch, because the fetch callback writes into it.
        initSwip();
        getDeviceAuthUsers();
    }

    private void initSwip() {
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.permission_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh and load-more are off, so the list only ever holds the one fetched
        // result.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setSwipeDirection(1);
        adpter = new DevicePermissionAdapter(this);
        // Registering the activity routes swipe-menu deletes to onDeleteBtnCilck.
        adpter.setISwipeMenuClickListener(this);
        mRecyclerView.setAdapter(adpter);
    }

    private void delAuthUser(final int position) {
        // The item is looked up by position when the request is made. A null item sends nothing.
        DeviceAuthUserBean item = adpter.getData(position);
        if (item != null) {
            DeviceApi.getApi().del(item.getUserId(), deviceBean.getDeviceId()).subscribe(new Action1<ApiResult>() {

                @Override
                public void call(ApiResult apiResult) {
                    if (apiResult.getCode() == 0) {
                        if (adpter.getItemCount() != 0) {
                            // After the response, the row at the same position is looked up again
                            // and removed. The item-count check skips removal when the list is
                            // already empty.
                            adpter.remove(adpter.getData(position));
                        }
                    } else {
                        String msg = apiResult.getMsg();
                        // transDevName maps the server message; an empty mapping falls back to the
                        // raw message.
                        String devName = HeTDeviceLanguageSDK.getInstance().transDevName(msg);
                        tips(TextUtils.isEmpty(devName) ? msg : devName);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Request errors are only logged; the user gets no tip and the row stays.
                    throwable.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onDeleteBtnCilck(DeviceAuthUserBean deviceAuthUserBean, final int position) {
        // Only the confirm callback deletes. Cancelling leaves the row and sends nothing.
        showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.device_permission_delete_content),
                getResources().getString(R.string.device_permission_delete_yes), getResources().getString(R.string.device_permission_delete_no), new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick(String... strings) {
                        delAuthUser(position);
                    }
                });
    }

    /**
     * 确认，取消提醒窗口
     *
     * @param msg
     */
    private void showTitleMsgTwoButtonAlertDialog(String msg, String leftContent, String rightContent,
                                                  BaseAbstractDialog.CommonDialogCallBack callBack) {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        commonDialog.setTitle(msg);
        commonDialog.setHint(leftContent);
        // Touching outside does not dismiss, so the dialog ends only through one of its buttons.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setRightButtonText(rightContent);
        commonDialog.setCallBack(callBack);
        commonDialog.show();
    }

    private void getDeviceAuthUsers() {
        // With no bean or an empty device id nothing is fetched and the list stays empty.
        if (deviceBean != null && !TextUtils.isEmpty(deviceBean.getDeviceId())) {
            DeviceApi.getApi().getDeviceAuthUser(deviceBean.getDeviceId()).subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult apiResult) {
                    if (apiResult != null) {
                        if (apiResult.getCode() == 0) {
                            // A null result or non-zero code leaves the list as it was. Data is
                            // cast to a raw List and replaces the whole adapter content.
                            adpter.setListAll((List) apiResult.getData());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }
}
