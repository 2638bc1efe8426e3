/*
 * Binds rooms to swipeable manager rows whose swipe menu holds a delete button. The name shown is
 * the translated room name, or the stored name when the translation is empty. A delete tap passes
 * the room and its bound position to the listener set with setISwipeMenuClickListener.
 */
package com.calsalio.device.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.device.ui.R;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

public class DeviceRoomManagerAdapter extends HelpRecyclerViewDragAdapter<RoomsEntity> {


    public DeviceRoomManagerAdapter(Context context) {
        super(context, R.layout.deivce_room_manager_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position, final RoomsEntity mData) {
        final SwipeMenuLayout itemView = (SwipeMenuLayout) viewHolder.itemView;

        itemView.setSwipeEnable(true);
        // There is no null check here, unlike in DeviceRoomListAdapter, so every entry must be
        // non-null.
        String roomName=mData.getRoomName();
        String roomName_Ren= HeTDeviceLanguageSDK.getInstance().transDevName(roomName);

        viewHolder.setText(R.id.deivce_room_name,TextUtils.isEmpty(roomName_Ren)?roomName:roomName_Ren)
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires a listener to have been set beforehand. The position is the one
                        // captured at bind time.
                        mIDeleteBtnClickListener.onDeleteBtnCilck(mData, position);
                    }
                });
    }


    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(RoomsEntity roomsEntity, int position);
    }

    /**
     * Null until setISwipeMenuClickListener is called.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }


}
