/*
 * Lets the user pick the room a device belongs to. On every resume the room list is fetched. Only
 * the first house of the first RoomBean is used, and the room whose id equals the detail bean's
 * room id is flagged as chosen. Tapping a room updates the device and closes the screen on
 * success. The title-bar text opens DeviceRoomManagerActivity with both beans. The refetch on
 * resume shows rooms changed there when the user returns.
 */
package com.calsalio.device.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.adpter.DeviceRoomListAdapter;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.HousesEntity;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.List;

import rx.functions.Action1;

/**
 * @des 设备所在房间列表
 */
public class DeviceRoomListActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements DeviceDetailContract.View, BaseRecyclerViewAdapter.OnItemClickListener<RoomsEntity> {

    private SwipeMenuRecyclerView mRecyclerView;

    private DeviceRoomListAdapter roomAdpter;

    private DeviceBean deviceDetailBean;
    private DeviceBean deviceBean;
    private RoomsEntity selectItem;

    @Override
    public int getLayoutId() {
        return R.layout.device_detail_room_list;
    }

    @Override
    public void initView() {
        super.initView();

        deviceBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceBean");
        deviceDetailBean = (DeviceBean) getIntent().getExtras().getSerializable("DeviceDetailBean");

        setTopTitle(getResources().getString(R.string.device_setting_location));
        setRightText(getResources().getString(R.string.device_room_manager), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean", deviceBean);
                bundle.putSerializable("DeviceDetailBean", deviceDetailBean);
                jumpToTarget(DeviceRoomManagerActivity.class, bundle);
            }
        });

        initSwip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initView reloads the list each time the screen returns to
        // the foreground, including after the room manager.
        getRoomList();
    }

    private void update(String deviceId, String deviceName, String roomId) {
        DetailApi.getApi().update(deviceId, deviceName, roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // Success closes without a tip; the result string is ignored.
                closeActivity();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // On failure the screen stays, so another room can be tapped.
                tips(throwable.getMessage());
            }
        });
    }

    private void getRoomList() {
        DetailApi.getApi().getRoomList(null, null).subscribe(new Action1<List<RoomBean>>() {
            @Override
            public void call(List<RoomBean> roomBeen) {
                dealRoomBeans(roomBeen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only logged; the adapter keeps whatever it showed before.
                throwable.printStackTrace();
            }
        });
    }

    private void dealRoomBeans(List<RoomBean> roomBeens) {
        // Each level is checked for null or empty. Any miss leaves the adapter untouched rather
        // than clearing it. Further RoomBeans and houses are ignored.
        if (roomBeens != null && roomBeens.size() > 0) {
            RoomBean roomBean = roomBeens.get(0);
            if (roomBean != null && roomBean.getHouses() != null && roomBean.getHouses().size() > 0) {
                HousesEntity housesEntity = roomBean.getHouses().get(0);
                if (housesEntity != null && housesEntity.getRooms() != null) {
                    List<RoomsEntity> listRooms = housesEntity.getRooms();
                    if (listRooms != null && listRooms.size() > 0) {
                        for (RoomsEntity roomsEntity : listRooms) {
                            // Without a detail bean the chosen flags are left as the server sent
                            // them. Example: detail room 5 and rooms 3, 5, 7 flag only 5 as
                            // chosen.
                            if (deviceDetailBean != null) {
                                if (roomsEntity.getRoomId() == deviceDetailBean.getRoomId()) {
                                    roomsEntity.setChooseRoom(true);
                                } else {
                                    roomsEntity.setChooseRoom(false);
                                }
                            }
                        }
                        roomAdpter.setListAll(listRooms);
                    }
                }
            }
        }
    }

    private void initSwip() {
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.room_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        roomAdpter = new DeviceRoomListAdapter(this);
        mRecyclerView.setAdapter(roomAdpter);
        // Room taps reach onItemClick below.
        roomAdpter.setOnItemClickListener(this);
    }

    /**
     * The room id is sent as its string form via String.valueOf. The screen stays open if the
     * request fails.
     */
    @Override
    public void onItemClick(View view, final RoomsEntity item, int position) {
        selectItem = item;
        // Tapping a room moves the device at once, with no confirmation. The name sent is the
        // current one from deviceDetailBean (or deviceBean without it), so only the room changes.
        update(deviceBean.getDeviceId(), deviceDetailBean != null ? deviceDetailBean.getDeviceName() : deviceBean.getDeviceName(), String.valueOf(item.getRoomId()));
    }
}
