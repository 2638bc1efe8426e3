/*
 * Edits a device's name and room. The name field and room label are seeded from the device detail
 * in the launching intent, and a bottom popup lists rooms to pick from or to extend with a new
 * one. Save checks the name, then takes the room id from the room picked in the popup, else from
 * the detail's own positive room id, else from a lookup of the detail's room name in a freshly
 * fetched room list. update sends the change and closes the screen on success.
 * changePopupWindowState shows or hides the popup together with dimming the window, and the
 * popup's dismiss listener also restores full opacity.
 */
package com.calsalio.device.ui;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.adpter.DeviceRoomListAdapter;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.HousesEntity;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

import rx.functions.Action1;

/**
 * <p>描述:房间设置</p>
 */
public class DeviceRoomSettingActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements View.OnClickListener, DeviceDetailContract.View, BaseRecyclerViewAdapter.OnItemClickListener<RoomsEntity> {
    /**
     * Popup content inflated in initPopWindows; it holds the room list and the custom and cancel
     * buttons.
     */
    private View view;
    /**
     * Created once in initPopWindows and focusable. It is shown and hidden through
     * changePopupWindowState.
     */
    private PopupWindow pop;
    private DeviceBean deviceBean;
    private DeviceBean deviceDetailBean;
    private TextView device_detail_setting_position;
    private EditText device_detail_setting_name;
    /**
     * Room picked in the popup, null until onItemClick runs. When set, it takes priority over the
     * device detail's room on save.
     */
    private RoomsEntity selectItem;
    private SwipeMenuRecyclerView mRecyclerView;
    /**
     * Adapter of the popup's room list, created in initSwip and filled by getRoomList.
     */
    private DeviceRoomListAdapter roomAdpter;

    @Override
    public int getLayoutId() {
        return R.layout.device_setting_activity;
    }

    @Override
    public void initView() {
        super.initView();
        deviceBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceBean");
        deviceDetailBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceDetailBean");
        setTopTitle(getResources().getString(R.string.device_setting_top_titile));

        device_detail_setting_position = (TextView) findViewById(R.id.device_detail_setting_position);
        device_detail_setting_name = (EditText) findViewById(R.id.device_detail_setting_name);
        // Each field keeps its layout default when the detail is missing or the value is empty.
        if (deviceDetailBean != null) {

            if (!TextUtils.isEmpty(deviceDetailBean.getDeviceName())) {
                device_detail_setting_name.setText(deviceDetailBean.getDeviceName());
            }

            if (!TextUtils.isEmpty(deviceDetailBean.getRoomName())) {
                device_detail_setting_position.setText(deviceDetailBean.getRoomName());
            }
        }

        setRightText(getResources().getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty name is rejected on every route, and only "" counts as empty, not
                // spaces. A room picked in the popup takes priority.
                if (device_detail_setting_name.getText().toString().isEmpty()) {
                    String name = getString(R.string.device_detail_name_please);
                    String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                    if (TextUtils.isEmpty(devName)) {//没翻译的情况
                        devName = name;
                    }
                    tips(devName);
                    return;
                }
                // Example: picking room 3 in the popup sends update(deviceId, name, "3").
                if (selectItem != null) {
                    update(deviceBean.getDeviceId(), device_detail_setting_name.getText().toString(), String.valueOf(selectItem.getRoomId()));
                } else {

                    if (deviceDetailBean != null) {

                        // Room ids of zero or below count as unset. For example, roomId 0 with
                        // roomName "Kitchen" falls through to a name lookup.
                        if (deviceDetailBean.getRoomId() > 0) {
                            update(deviceBean.getDeviceId(), device_detail_setting_name.getText().toString(), String.valueOf(deviceDetailBean.getRoomId()));
                        } else if (!TextUtils.isEmpty(deviceDetailBean.getRoomName())) {


                            // The lookup is asynchronous, so update runs only after the list
                            // arrives. With no matching name, nothing is sent and no message is
                            // shown. Save likewise does nothing when deviceDetailBean is null or
                            // has neither a positive id nor a room name.
                            getItemByRoomName(deviceDetailBean.getRoomName(), new Action1<RoomsEntity>() {
                                @Override
                                public void call(RoomsEntity room) {
                                    if (room != null) {
                                        update(deviceBean.getDeviceId(), device_detail_setting_name.getText().toString(), String.valueOf(room.getRoomId()));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        initPopWindows();
    }

    /**
     * Follows the same first-entry, first-house path as getRoomList and matches room names exactly
     * with equals. Only the first match reaches the callback. The callback is never called when
     * nothing matches or the request fails.
     */
    private void getItemByRoomName(final String roomName, final Action1<RoomsEntity> callback) {
        DetailApi.getApi().getRoomList(null, null).subscribe(new Action1<List<RoomBean>>() {
            @Override
            public void call(List<RoomBean> roomBeen) {
                if (roomBeen != null && !roomBeen.isEmpty()) {
                    RoomBean roomBean = roomBeen.get(0);

                    if (roomBean != null && roomBean.getHouses() != null && !roomBean.getHouses().isEmpty()) {
                        HousesEntity housesEntity = roomBean.getHouses().get(0);
                        if (housesEntity != null && housesEntity.getRooms() != null) {
                            final List<RoomsEntity> roomsEntities = housesEntity.getRooms();
                            if (!roomsEntities.isEmpty()) {
                                for (RoomsEntity roomsEntity : roomsEntities) {
                                    if (roomsEntity != null && !TextUtils.isEmpty(roomsEntity.getRoomName()) && roomsEntity.getRoomName().equals(roomName)) {
                                        callback.call(roomsEntity);
                                        break;
                                    }
                                }
                            }
                        }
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

    /**
     * Success shows the translated success tip and closes the screen. Failure shows the
     * throwable's message passed through transDevName, or the raw message when the translation is
     * empty.
     */
    private void update(String deviceId, String deviceName, String roomId) {
        DetailApi.getApi().update(deviceId, deviceName, roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                String name = getString(R.string.device_room_update_sucess);
                String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                if (TextUtils.isEmpty(devName)) {//没翻译的情况
                    devName = name;
                }
                tips(devName);
                closeActivity();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                String name = throwable.getMessage();
                String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                if (TextUtils.isEmpty(devName)) {//没翻译的情况
                    devName = name;
                }
                tips(devName);
            }
        });
    }

    private void deleteRoom(String roomId) {
        DetailApi.getApi().deleteRoom(roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                String name = getString(R.string.device_room_delete_sucess);
                String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                if (TextUtils.isEmpty(devName)) {//没翻译的情况
                    devName = name;
                }
                tips(devName);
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
     * Success calls changePopupWindowState, which shows the popup again after the custom-room
     * click hid it, and then refreshes the list. Failure only shows a tip, so the popup stays
     * hidden.
     */
    private void addRoom(String roomname, String houseId) {
        DetailApi.getApi().addRoom(roomname, houseId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                changePopupWindowState();
                getRoomList();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                String name = throwable.getMessage();
                String devName = HeTDeviceLanguageSDK.getInstance().transDevName(name);//翻译
                if (TextUtils.isEmpty(devName)) {//没翻译的情况
                    devName = name;
                }
                tips(devName);
            }
        });
    }

    /**
     * Fills the popup list from the first house of the first returned entry. Nothing changes when
     * the list, the houses or the rooms are missing or empty.
     */
    private void getRoomList() {
        DetailApi.getApi().getRoomList(null, null).subscribe(new Action1<List<RoomBean>>() {
            @Override
            public void call(List<RoomBean> roomBeen) {
                System.out.println("############# getRoomList " + roomBeen.toString());
                if (roomBeen != null && !roomBeen.isEmpty()) {
                    RoomBean roomBean = roomBeen.get(0);
                    System.out.println("############# getRoomList.houses " + roomBean.toString());
                    if (roomBean != null && roomBean.getHouses() != null && !roomBean.getHouses().isEmpty()) {
                        System.out.println("############# getRoomList.getHouses " + roomBean.getHouses().toString());
                        HousesEntity housesEntity = roomBean.getHouses().get(0);
                        if (housesEntity != null && housesEntity.getRooms() != null) {
                            roomAdpter.setListAll(housesEntity.getRooms());
                        }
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

    /**
     * popwindows
     */
    private void initPopWindows() {
        // Inflated without a parent because the view becomes the popup's own content.
        view = LayoutInflater.from(this).inflate(R.layout.device_detail_pop, null);
        mRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.room_list_recyclerview);
        // Must follow the lookup above, since initSwip configures mRecyclerView.
        initSwip();
        view.findViewById(R.id.device_detail_setting_custom).setOnClickListener(this);
        view.findViewById(R.id.device_detail_setting_cancel).setOnClickListener(this);

        // Full width and wrapping height. The true argument makes the popup focusable, so it takes
        // input focus while shown.
        pop = new PopupWindow(view, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, true);

        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.MenuAnimationFade);
        // 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
        pop.setBackgroundDrawable(new BitmapDrawable());
        // However the popup closes, the window goes back to full opacity.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 侧滑菜单
     */
    private void initSwip() {

        // 使用ListView样式。

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setSwipeDirection(1);
        roomAdpter = new DeviceRoomListAdapter(this);
        mRecyclerView.setAdapter(roomAdpter);
        // Row taps come back to onItemClick.
        roomAdpter.setOnItemClickListener(this);

    }

    /**
     * The choice is shown and stored at once but only sent on save.
     */
    @Override
    public void onItemClick(View v, RoomsEntity item, int pos) {

        device_detail_setting_position.setText(item.getRoomName());
        selectItem = item;
        // Hides the popup, which is showing whenever one of its rows can be tapped.
        changePopupWindowState();
    }

    /**
     * Touching outside does not cancel.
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


    /**
     * Sets the alpha of the whole activity window: 0.5f dims the screen behind the popup and 1f
     * restores it.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 改变PopupWindow显示或隐藏状态
     */
    private void changePopupWindowState() {
        // Toggles the popup from its current state. If it is showing, the window is restored and
        // the popup dismissed; otherwise the window is dimmed and the popup shown at the bottom of
        // the R.id.main view with no offset. A call made after the state has already changed
        // elsewhere therefore does the opposite.
        if (pop.isShowing()) {
            backgroundAlpha(1f);
            pop.dismiss();
        } else {
            backgroundAlpha(0.5f);
            pop.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Hides the keyboard, toggles the popup (normally opening it), then refetches so the list it
     * shows is current.
     */
    public void onSelectPosition(View view) {
        this.hideInputMethod();
        changePopupWindowState();
        getRoomList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.device_detail_setting_custom) {//自定义
            // Hides the popup before the input dialog opens. It comes back through addRoom's
            // success or through the dialog's cancel.
            changePopupWindowState();

            CommonDialog dialog = new CommonDialog(this);
            dialog.setDialogType(CommonDialog.DialogType.OnlyEditText);

            dialog.setEditTextHint(getString(R.string.device_setting_input_pos));
            dialog.setEditTextSingleLine();
            dialog.setEditTextMaxLength(20);
            dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onConfirmClick(String... values) {

                    // The entered text is sent as typed, with no emptiness check. Its 20-character
                    // cap comes from the dialog.
                    addRoom(values[0], null);
                }

                @Override
                public void onCancelClick() {
                    changePopupWindowState();
                }
            });
            dialog.show();
        } else if (id == R.id.device_detail_setting_cancel) {
            // Only hides the popup and leaves any earlier selectItem choice in place.
            changePopupWindowState();
        }
    }
}
