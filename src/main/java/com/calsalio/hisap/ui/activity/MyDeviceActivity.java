/*
 * Shows the user's devices in two groups, commonly used first and all devices second, and lets the
 * user open a device, bind a new one or move one between the groups. onResume and pull-to-refresh
 * both call loadDevices, whose result rebuilds deviceGroups and shows or hides an empty footer. An
 * operate tap calls the server, slides the row away and then moves the bean to the other group.
 * Every handler assumes the commonly used group is at index 0 and the full list at index 1. Device
 * edits arrive as "device_update" events until onDestroy clears the subscription.
 */
package com.calsalio.hisap.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.calsalio.audioskin.activity.SkinDetectionActivity;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.MyDeviceAdapter;
import com.calsalio.hisap.api.DeviceApi;
import com.calsalio.hisap.manager.BeautyDeviceManager;
import com.calsalio.hisap.manager.DeviceManager;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.DeviceGroupBean;
import com.calsalio.hisap.model.DeviceListBean;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BaseActivity {
    XRecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    /** This screen's event subscriptions, dropped in onDestroy. */
    private final RxManage rxManage = new RxManage();

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_my_device, null);
        recyclerView = (XRecyclerView)mView.findViewById(R.id.list_recyclerview);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        setupTitle();

        // The manager returns the configured list, which replaces the reference found in initView.
        recyclerView = new RecyclerViewManager().setupLinearXRecyclerView(this, recyclerView, true, false);
        // The empty view is inflated against the base content but not attached; updateFooter adds
        // it as a footer only when there are no groups.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_device_empty, mBaseContent, false);
        recyclerView.setRefreshHeader(new MyRefreshHeader(this));
        // The adapter is given deviceGroups, the list that loadDevices and the move logic edit in
        // place, and each edit is followed by notifyDataSetChanged.
        adapter = new MyDeviceAdapter(this, deviceGroups);
        recyclerView.setAdapter(adapter);

        adapter.setOnDeviceClickListener(new MyDeviceAdapter.OnMyDeviceClickListener() {
            @Override
            public void onDeviceClick(DeviceBean deviceBean) {
                // Device type id 31 opens skin detection, with the id and the whole bean in the
                // bundle. Any other device opens a web index page, the beauty variant when
                // BeautyDeviceManager contains the device. A null bean falls to the else branch.
                if(deviceBean!=null&&deviceBean.getDeviceTypeId()==31){
                    Bundle bundle= new Bundle();
                    bundle.putString("device_id", deviceBean.getDeviceId());
                    bundle.putSerializable("deviceModel", deviceBean);
                    AppTools.startForwardActivity(MyDeviceActivity.this, SkinDetectionActivity.class, bundle, false);

                }else{
                    if (BeautyDeviceManager.getInstance().containsDevice(deviceBean)) {
                        H5IndexForBeautyActivity.launch(MyDeviceActivity.this, deviceBean);
                    } else {
                        H5IndexActivity.start(MyDeviceActivity.this, deviceBean);
                    }

                }


            }

            @Override
            public void onDeviceOperate(final View view, int section, final DeviceBean deviceBean) {
                // Section 1 is the commonly used group (type 1 in onDevicesLoaded), so an operate
                // tap there sends 0 to remove the device, and a tap in any other section sends 1
                // to add it.
                switchDevice(view, section == 1 ? 0 : 1, deviceBean);
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // The progress dialog is dropped so that only the pull-to-refresh header shows
                // progress during the reload.
                hideDialog();
                loadDevices();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // Update events carry a DeviceBean; this subscription belongs to the screen's own RxManage
        // and ends in onDestroy.
        rxManage.register("device_update", obj -> onDeviceUpdated(obj));

    }

    /**
     * handle devices update
     */
    private void onDeviceUpdated(Object obj) {
        DeviceBean updDevice = (DeviceBean) obj;
        // Every group is scanned, and the break only leaves the current group, so a device listed
        // both as commonly used and in the full list gets its name and room copied in both places.
        // Example: device A in groups 0 and 1 gives two updated beans and two adapter
        // notifications. Beans match by device id, not by identity.
        for (int idx = 0; idx < deviceGroups.size(); idx++) {
            if (deviceGroups.get(idx) != null
                    && deviceGroups.get(idx).getDeviceList() != null) {
                for (int i = 0; i < deviceGroups.get(idx).getDeviceList().size(); i++) {
                    DeviceBean bean = deviceGroups.get(idx).getDeviceList().get(i);
                    if (bean.getDeviceId().equals(updDevice.getDeviceId())) {
                        bean.setDeviceName(updDevice.getDeviceName());
                        bean.setRoomId(updDevice.getRoomId());
                        bean.setRoomName(updDevice.getRoomName());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    /**
     * setup title bar
     */
    private void setupTitle() {
        mTitleView.setTitleText(getString(R.string.my_device));
        mTitleView.setRightOnClickListener(view -> bindDevice(view), R.mipmap.ic_add);

    }

    /**
     * click handler in the right to bind devices
     */
    private void bindDevice(View view) {
        DeviceManager.startBind(this, new IBindCallBack() {
            @Override
            public void onSucess(DeviceBean device, int retryCount) {
                // The new device is posted as "device_bind" on the shared RxManage instance before
                // the list reloads, so other subscribers hear of it even if the reload fails.
                RxManage.getInstance().post("device_bind", device);
                loadDevices();
            }

            @Override
            public void onFaild(Throwable e) {
                // A failed bind leaves the list as it was and only re-checks the empty footer.
                updateFooter();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads the list with the blocking dialog shown.
        showDialog();
        loadDevices();
    }

    List<DeviceListBean> deviceGroups = new ArrayList<>();
    MyDeviceAdapter adapter;

    /**
     * 1. load devices list
     * 2. update list if there is no error;
     * 3. or only update the empty footer
     */
    private void loadDevices() {
        // The groups are emptied while the call is in flight. onDevicesLoaded clears them again
        // before filling, so a response always replaces the groups instead of adding to them.
        deviceGroups.clear();
        DeviceApi.getInstance().getDeviceList()
                .subscribe(apiResult -> onDevicesLoaded(apiResult)
                        , throwable -> onLoadError(throwable));
    }

    /**
     * update the list and footer view
     */
    private void onDevicesLoaded(ApiResult<DeviceGroupBean> apiResult) {
        hideDialog();
        recyclerView.refreshComplete();

        List<DeviceBean> commonlyUsedList = new ArrayList<>();
        List<DeviceBean> deviceList = new ArrayList<>();

        // A non-zero code leaves both lists empty, which results in no groups and the empty
        // footer.
        if (apiResult.getCode() == 0) {
            DeviceGroupBean deviceGroupBean = apiResult.getData();
            commonlyUsedList = deviceGroupBean.getCommonlyUsedList();
            deviceList = deviceGroupBean.getDeviceList();
        }

        deviceGroups.clear();
        // add to the list if commonlyUsedList or deviceList has data
        if (commonlyUsedList.size() > 0 || deviceList.size() > 0) {
            deviceGroups.add(new DeviceListBean(1, commonlyUsedList));
            deviceGroups.add(new DeviceListBean(2, deviceList));
        }

        adapter.notifyDataSetChanged();
        updateFooter();
    }

    /**
     * handle error
     */
    final void onLoadError(Throwable e) {
        // A failed load still ends the refresh spinner and the dialog. loadDevices already cleared
        // the groups, so the footer check treats the list as empty.
        hideDialog();
        recyclerView.refreshComplete();
        updateFooter();
        e.printStackTrace();
    }

    /**
     * 1. add device to commonly used devices
     * 2. remove from commonly used devices
     *
     * @param operation 0 : remove; 1: add
     */
    private void switchDevice(View view, int operation, DeviceBean deviceBean) {
        showDialog();

        DeviceApi.getInstance().operateCommonlyUsedDevice(deviceBean.getDeviceId(), operation)
                .subscribe(apiResult -> onSwitchResult(view, operation, deviceBean, apiResult)
                        , throwable -> showError(throwable));
    }

    /**
     * handle the switch animation
     */
    final void onSwitchResult(final View view, final int operation, final DeviceBean deviceBean, ApiResult apiResult) {
        hideDialog();
        if (apiResult.getCode() == 0) {
            // On success the tapped row slides right by the root view's width over 300 ms, which
            // takes it fully off screen before the data changes.
            final TranslateAnimation animation = new TranslateAnimation(0, view.getRootView().getWidth()
                    , 0, 0);
            animation.setDuration(300);
            view.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The move is posted to the list, so the data edit and redraw run after the
                    // animation callback has returned, not inside it.
                    recyclerView.post(() -> moveDevice(operation, deviceBean));
                }

                /**
                 *
                 * @param operation 0 : remove from commonly used, move to devices; 1: add to commonly used
                 */
                final void moveDevice(int operation, final DeviceBean deviceBean) {
                    // remove relies on the bean's equals, so the tapped bean must match one held
                    // in the source group. The moved bean goes to the top of the target group, and
                    // setAnimatedGroup is given that group's index.
                    if (operation == 0) {
                        // remove from commonly used devices
                        if (deviceGroups.get(0).getDeviceList() != null
                                && deviceGroups.get(0).getDeviceList().size() > 0) {
                            deviceGroups.get(0).getDeviceList().remove(deviceBean);
                        }
                        // add to devices
                        deviceGroups.get(1).getDeviceList().add(0, deviceBean);
                        adapter.setAnimatedGroup(true, 1);
                    } else {
                        // remove from devices
                        if (deviceGroups.get(1).getDeviceList() != null
                                && deviceGroups.get(1).getDeviceList().size() > 0) {
                            deviceGroups.get(1).getDeviceList().remove(deviceBean);
                        }
                        // add to commonly used devices
                        deviceGroups.get(0).getDeviceList().add(0, deviceBean);
                        adapter.setAnimatedGroup(true, 0);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The server's message is shown and the row stays where it is.
            CommonToast.showToast(this, apiResult.getMsg());
        }
    }

    private View emptyView;

    /**
     * Tracks whether emptyView is attached, so repeated updateFooter calls add or remove the
     * footer only once.
     */
    private boolean footerShown = false;

    private void showError(Throwable throwable) {
        hideDialog();
        // The text produced by handleException for this throwable becomes the toast.
        CommonToast.showToast(mContext, handleException(throwable));
        throwable.printStackTrace();
    }

    /**
     * 1. show empty footer if there is no devices show;
     * 2. hide when there is devices
     */
    private void updateFooter() {
        // Zero groups, as after a failed or empty load, shows the footer. Any group, even one
        // whose device list is empty, hides it.
        if (adapter.getGroups().size() == 0) {
            if (!footerShown) {
                recyclerView.addFooterView(emptyView);
                footerShown = true;
            }
        } else {
            if (footerShown) {
                recyclerView.removeFooterView(emptyView);
                footerShown = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing drops the "device_update" subscription, so events stop reaching this screen
        // once it is gone.
        rxManage.clear();
    }
}
