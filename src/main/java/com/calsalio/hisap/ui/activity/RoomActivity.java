/*
 * Lets the user choose which room the device passed in the intent belongs to, using the rooms of
 * the first house returned by the room list call. The shared rooms list feeds the swipe-menu
 * adapter. It always ends with a local "custom" entry that opens a dialog to add a room instead of
 * being selected. Tapping a room changes only the in-memory device and the check mark, and nothing
 * is sent until the title's save button posts the update and the "device_update" event. initData
 * must read the device and create the recycler view before the adapter and the first load use
 * them.
 */
package com.calsalio.hisap.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.bean.HousesEntity;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.Divider;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class RoomActivity extends BaseActivity implements XRecyclerView.LoadingListener {

    /**
     * Owned by this activity and handed to the adapter. loadRooms clears and refills this same
     * list object rather than replacing it.
     */
    private List<RoomsEntity> rooms = new ArrayList<>();
    private SwipeMenuRecyclerView recyclerView;
    private SwipeMenuAdapter adapter;
    private Dialog dialog;
    /**
     * The house whose rooms are shown. It stays null until a load finds one, and while it is null
     * the add-room dialog sends nothing.
     */
    private HousesEntity house;
    /**
     * Room id shown with a check mark. It starts as the device's current room and follows each
     * tap.
     */
    private int selectedRoomId;
    private DeviceBean device;

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        return View.inflate(this, R.layout.activity_room, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.room_setting));
        // Saves whatever room id the device holds at tap time. On success it broadcasts the
        // changed bean and closes. A failure keeps the screen open and shows the permission toast
        // only when the error message contains that text.
        mTitleView.setRightText(getString(R.string.room_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(getString(R.string.submit_now));
                DetailApi.getApi().update(device.getDeviceId(), device.getDeviceName(), String.valueOf(device.getRoomId())).subscribe(o -> {
                    RxManage.getInstance().post("device_update", device);
                    hideDialog();
                    RoomActivity.this.finish();
                }, throwable -> {
                    hideDialog();
                    if (throwable != null && throwable.getMessage() != null && throwable.getMessage().contains(getString(R.string.no_premission))) {
                        CommonToast.showToast(RoomActivity.this, getString(R.string.no_premission));
                    } else {
                        CommonToast.showToast(RoomActivity.this, getString(R.string.update_fail));
                    }
                });
            }
        });
        // The device is read here, after the save listener is installed. This still works because
        // the listener only runs on a later tap.
        device = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        selectedRoomId = device.getRoomId();
        // The recycler view must exist before initAdapter attaches the adapter to it and before
        // load callbacks call refreshComplete on it.
        initRecyclerView();
        initAdapter();
        loadRooms();
    }


    private void loadRooms() {
        // The list is emptied before the request is sent, so the old rows are gone whether the
        // call succeeds or fails.
        rooms.clear();
        // Only the first RoomBean and its first house are used. For example, a response with two
        // houses shows the rooms of the first one only.
        DetailApi.getApi().getRoomList(null, null).subscribe(o -> {
            // Ends the pull-to-refresh animation on both the success and the error path.
            recyclerView.refreshComplete();
            if (o != null) {
                RoomBean roomBean = o.get(0);
                if (roomBean != null && roomBean.getHouses() != null) {
                    if (roomBean.getHouses().size() > 0) {
                        house = roomBean.getHouses().get(0);
                        if (house != null && house.getRooms() != null) {
                            rooms.addAll(house.getRooms());
                            // Trailing entry that opens the custom room dialog
                            RoomsEntity entity = new RoomsEntity();
                            // The entry gets only a name. Other code recognises it by comparing
                            // names with this string.
                            entity.setRoomName(getString(R.string.self_definite));
                            rooms.add(entity);
                        }
                    }
                }
            }
            if (adapter != null && rooms != null) {
                adapter.setListAll(rooms);
            }
        }, throwable -> {
            recyclerView.refreshComplete();
            if (throwable instanceof SocketTimeoutException) {
                // Only a socket timeout triggers timeOutFinish. Other errors leave the cleared,
                // empty list on screen.
                timeOutFinish();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.super_swipemenu_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // One-pixel white divider with margins on each row.
        Divider divider = new Divider(new ColorDrawable(Color.parseColor("#ffffff")), 1);
        divider.setMargin(20, 10, 20, 10);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);
        recyclerView.setRefreshHeader(new MyRefreshHeader(this));
    }

    /**
     * Builds a new dialog on every call and keeps it in the dialog field, which the OK and Cancel
     * handlers dismiss.
     */
    private void showSelfDefiniteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_self_definite, null);

        EditText et_name = (EditText) view.findViewById(R.id.et_name);
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            String name = et_name.getText().toString().trim();
            // A blank or whitespace-only name keeps the dialog open. For example, "  " trims to
            // "", so a toast is shown and nothing is sent.
            if (TextUtils.isEmpty(name)) {
                CommonToast.showToast(RoomActivity.this, getString(R.string.name_is_empty));
                return;
            }
            dialog.dismiss();

            // The dialog has already closed at this point. With no house loaded, the typed name is
            // silently dropped.
            if (house != null) {
                showDialog(getString(R.string.submit_now));
                DetailApi.getApi().addRoom(name, String.valueOf(house.getHouseId())).subscribe(s -> {
                    // After the room is added, the whole list is fetched again so the new room
                    // appears before the custom entry.
                    loadRooms();
                    hideDialog();
                }, throwable -> {
                    CommonToast.showToast(RoomActivity.this, handleException(throwable));
                    hideDialog();
                });
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        builder.setView(view);
        dialog = builder.show();
    }

    private void initAdapter() {
        adapter = new SwipeMenuAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<RoomsEntity>() {
            @Override
            public void onItemClick(View itemView, RoomsEntity item, int position) {
                // The custom entry opens the add dialog. Any other row updates the device locally,
                // and a redraw moves the check mark.
                if (item.getRoomName().equals(getString(R.string.self_definite))) {
                    showSelfDefiniteDialog();
                } else {
                    selectedRoomId = item.getRoomId();
                    device.setRoomId(selectedRoomId);
                    device.setRoomName(item.getRoomName());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setListAll(rooms);
    }

    /**
     * Pull-to-refresh goes through here and simply repeats the full load.
     */
    private void reloadRooms() {
        loadRooms();
    }

    @Override
    public void onRefresh() {
        // Waits 1500 ms on a Handler before reloading, so the refresh header stays visible for at
        // least that long.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                reloadRooms();
            }
        }, 1500);
    }

    /**
     * Left empty because load-more is switched off in initRecyclerView.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Binds each room row with its delete swipe menu and its selected-state check mark.
     */
    class SwipeMenuAdapter extends HelpRecyclerViewDragAdapter<RoomsEntity> {

        public SwipeMenuAdapter(Context context) {
            super(context, R.layout.adapter_swipemenu_room_layout);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder holder, int position, RoomsEntity item) {
            bindRoomItem(holder, position, item);
        }

        protected void bindRoomItem(HelperRecyclerViewHolder holder,
                                    final int position, final RoomsEntity object) {
            SwipeMenuLayout layout = (SwipeMenuLayout) holder.itemView;
            // Swipe is enabled again on every bind because rows are recycled. A row that last
            // showed the custom entry would otherwise stay locked.
            layout.setSwipeEnable(true);
            holder.setText(R.id.tv_name, object.getRoomName());
            holder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes right away with no confirmation, then reloads the list on success.
                    DetailApi.getApi().deleteRoom(String.valueOf(object.getRoomId())).subscribe(s -> {
                        loadRooms();
                        CommonToast.showToast(RoomActivity.this, getString(R.string.delete_success));
                    }, throwable -> CommonToast.showToast(RoomActivity.this, getString(R.string.delete_fail)));
                }
            });
            // The name check keeps the custom entry from ever showing the check mark, even if its
            // unset room id happens to equal the selected id.
            if (object.getRoomId() == selectedRoomId && !object.getRoomName().equals(getString(R.string.self_definite))) {
                holder.getView(R.id.iv_check).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
            }
            // Swipe is turned off for the custom entry, so it never shows a delete button.
            if (object.getRoomName().equals(getString(R.string.self_definite))) {
                layout.setSwipeEnable(false);
            }

        }
    }
}
