/*
 * Lists the user's rooms in a swipe-menu list and lets the user add or delete them. Each time the
 * screen resumes, getRoomList refetches the rooms and fills the adapter from the first house of
 * the first returned entry. Adding and deleting both end by refetching rather than editing the
 * adapter in place. A delete goes through a confirmation dialog and is refused for the room the
 * current device is in, judged against the device detail passed in the launching intent. New rooms
 * come from an input dialog that checks the name and the network before calling addRoom.
 */
package com.calsalio.device.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.device.adpter.DeviceRoomManagerAdapter;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.HousesEntity;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

import rx.functions.Action1;

/**
 * <p>描述:房间管理</p>
 */
public class DeviceRoomManagerActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements View.OnClickListener, DeviceRoomManagerAdapter.ISwipeMenuClickListener, DeviceDetailContract.View {
    /**
     * Tag for the Logc error lines written when fetching or adding rooms fails.
     */
    private final String TAG = DeviceRoomManagerActivity.class.getSimpleName();
    private DeviceBean deviceBean;
    /**
     * Device detail from the intent extra "DeviceDetailBean", and possibly null. Only its room id
     * is used here, to block deleting the room the device is in.
     */
    private DeviceBean deviceDetailBean;
    private RoomsEntity selectItem;
    private SwipeMenuRecyclerView mRecyclerView;
    /**
     * Created in initSwip. getRoomList writes into it, so initSwip has to run before any fetch
     * result arrives.
     */
    private DeviceRoomManagerAdapter roomAdpter;

    @Override
    public int getLayoutId() {
        return R.layout.device_detail_room_list;
    }

    @Override
    public void initView() {
        super.initView();
        // Both values are read from the intent's extras bundle. Intent.getExtras() returns null
        // when the intent carries no extras, so the launching intent must supply a bundle.
        deviceBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceBean");
        deviceDetailBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceDetailBean");
        setTopTitle(getResources().getString(R.string.device_room_manager));

        // The title bar's right-hand text acts as the add-room button.
        setRightText(getResources().getString(R.string.device_room_add), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRoomDialog();
            }

        });
        // Builds the list and its adapter here, so the fetch started in onResume has an adapter to
        // fill.
        initSwip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rooms every time the screen comes to the foreground, including the first
        // time it is shown.
        getRoomList();

    }

    private void update(String deviceId, String deviceName, String roomId) {
        DetailApi.getApi().update(deviceId, deviceName, roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                tips(getString(R.string.device_room_update_sucess));
                closeActivity();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                tips(throwable.getMessage());
            }
        });
    }

    /**
     * The room id is sent as its decimal string. On success a tip is shown and the whole list is
     * fetched again. On failure the error is only printed and the user sees nothing.
     */
    private void deleteRoom(String roomId) {
        DetailApi.getApi().deleteRoom(roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                tips(getString(R.string.device_room_delete_sucess));
                getRoomList();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The callers here pass a null houseId. On success the whole list is refetched instead of
     * inserting locally; failures are only logged.
     */
    private void addRoom(String roomname, String houseId) {
        DetailApi.getApi().addRoom(roomname, houseId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                getRoomList();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e(TAG, throwable.toString());
            }
        });
    }

    /**
     * Requests the room list with both arguments null. Only the first RoomBean and its first house
     * are read, so rooms under any other house are not shown. When any level along that path is
     * null, the adapter is left as it was.
     */
    private void getRoomList() {
        DetailApi.getApi().getRoomList(null, null).subscribe(new Action1<List<RoomBean>>() {
            @Override
            public void call(List<RoomBean> roomBeen) {

                if (roomBeen != null) {
                    RoomBean roomBean = roomBeen.get(0);

                    if (roomBean != null && roomBean.getHouses() != null) {
                        HousesEntity housesEntity = roomBean.getHouses().get(0);
                        if (housesEntity != null && housesEntity.getRooms() != null) {
                            // The adapter receives the house's full room list in one call.
                            roomAdpter.setListAll(housesEntity.getRooms());
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e(TAG, throwable.toString());
            }
        });
    }

    /**
     * 侧滑菜单
     */
    private void initSwip() {
        // Pull-to-refresh and load-more are turned off because getRoomList always loads the whole
        // list in one request.
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.room_list_recyclerview);
        // 使用ListView样式。
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        roomAdpter = new DeviceRoomManagerAdapter(this);
        mRecyclerView.setAdapter(roomAdpter);
        // Taps on a row's swipe-menu delete button come back to onDeleteBtnCilck on this activity.
        roomAdpter.setISwipeMenuClickListener(this);

    }

    @Override
    public void onDeleteBtnCilck(final RoomsEntity roomsEntity, int position) {
        // Asks for confirmation first; the cancel callback does nothing.
        this.showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.device_permission_delete_content),
                getResources().getString(R.string.device_permission_delete_yes),
                getResources().getString(R.string.device_permission_delete_no),
                new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onConfirmClick(String... values) {
                        // Example: if the device sits in room 5 and the swiped row is room 5, only
                        // the "do not delete" tip is shown. A row for room 7 calls
                        // deleteRoom("7"). When deviceDetailBean is null, any room can be deleted.
                        if (deviceDetailBean != null && roomsEntity.getRoomId() == deviceDetailBean.getRoomId()) {
                            tips(getResources().getString(R.string.device_setting_donotdel));
                        } else {
                            deleteRoom(String.valueOf(roomsEntity.getRoomId()));
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
    }

    /**
     * Touching outside does not cancel, so one button must be chosen.
     */
    private void showTitleMsgTwoButtonAlertDialog(String title, String leftButtonText,
                                                  String rightButtonText, BaseAbstractDialog.CommonDialogCallBack callBack) {
        CommonDialog dialog = new CommonDialog(this);

        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(title);
        dialog.setHint(leftButtonText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButtonText(rightButtonText);
        dialog.setCallBack(callBack);
        dialog.show();
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Hides the soft keyboard, then reloads the room list.
     */
    public void onSelectPosition(View view) {
        this.hideInputMethod();
        getRoomList();
    }

    /**
     * 添加房间
     */
    private void addRoomDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyEditText);
        dialog.setEditTextHint(getString(R.string.device_setting_input_pos));
        dialog.setEditTextSingleLine();
        // The dialog itself caps names at 20 characters.
        dialog.setEditTextMaxLength(20);
        dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onConfirmClick(String... values) {
                // The dialog passes the entered text as the first value.
                String roomName = values[0];
                // Each rejection message is passed through transDevName, and the untranslated
                // string is used when the translation comes back empty.
                if (TextUtils.isEmpty(roomName)) {
                    String name = getString(R.string.room_name_is_empty);
                    String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                    if (TextUtils.isEmpty(devName)) {//没翻译的情况
                        devName = name;
                    }
                    tips(devName);
                    return;
                }
                /*处理字符串*/
                // Only ASCII spaces are removed, so "   " becomes "" and is rejected. The check
                // rejects names made only of spaces, while other whitespace is kept.
                String dest = roomName.replace(" ", "");
                if (TextUtils.isEmpty(dest) || dest.length() <= 0) {
                    String name = getString(R.string.room_name_is_empty);
                    String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                    if (TextUtils.isEmpty(devName)) {//没翻译的情况
                        devName = name;
                    }
                    tips(devName);
                    return;
                }
                // The network is checked only after the name has passed both emptiness checks.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    String name = getString(R.string.cb_no_network);
                    String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                    if (TextUtils.isEmpty(devName)) {//没翻译的情况
                        devName = name;
                    }
                    tips(devName);
                    return;
                }

                // The original roomName is sent, not dest. For example, " Bed room " goes out with
                // its spaces intact.
                addRoom(roomName, null);
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Handles only the custom-room button id. The name entered here is sent without the
        // emptiness and network checks that addRoomDialog applies.
        if (v.getId() == R.id.device_detail_setting_custom) {//自定义

            CommonDialog dialog = new CommonDialog(this);
            dialog.setDialogType(CommonDialog.DialogType.OnlyEditText);

            dialog.setEditTextHint(getString(R.string.device_setting_input_pos));
            dialog.setEditTextSingleLine();
            dialog.setEditTextMaxLength(20);
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... values) {

                    addRoom(values[0], null);
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialog.show();
        }
    }
}
