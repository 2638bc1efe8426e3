/*
 * Binds rooms to rows with swiping turned off and shows a check mark only on the room marked as
 * chosen. The name shown is the room name passed through the language SDK's translation. When that
 * translation is null or empty, the stored name is shown instead.
 */
package com.calsalio.device.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.device.ui.R;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

public class DeviceRoomListAdapter extends HelpRecyclerViewDragAdapter<RoomsEntity> {


    public DeviceRoomListAdapter(Context context) {
        super(context, R.layout.deivce_room_list_item);
    }

    @Override
    protected void HelperBindData(final HelperRecyclerViewHolder viewHolder, int position, final RoomsEntity mData) {
        final SwipeMenuLayout itemView = (SwipeMenuLayout) viewHolder.itemView;
        // Unlike the room manager rows, these rows never open a swipe menu.
        itemView.setSwipeEnable(false);
        ImageView roomCheck = (ImageView) itemView.findViewById(R.id.device_room_item_check);
        TextView nameTV = itemView.findViewById(R.id.deivce_room_name);

        // For a null entry nothing is set, so the row keeps whatever a recycled view last showed.
        if (mData != null) {

            // Both branches set the same name text; only the check mark's visibility differs, and
            // GONE also removes its space from the layout.
            if (mData.isChooseRoom()) {
                roomCheck.setVisibility(View.VISIBLE);
                if(nameTV!=null){
                    String roomName=mData.getRoomName();
                    String roomName_Ren= HeTDeviceLanguageSDK.getInstance().transDevName(roomName);
                    // TextUtils.isEmpty treats null and "" alike, so a room with no translation
                    // shows its stored name.
                    nameTV.setText(TextUtils.isEmpty(roomName_Ren)?roomName:roomName_Ren);
                }
            } else {
                roomCheck.setVisibility(View.GONE);
                if(nameTV!=null){
                    String roomName=mData.getRoomName();
                    String roomName_Ren= HeTDeviceLanguageSDK.getInstance().transDevName(roomName);
                    nameTV.setText(TextUtils.isEmpty(roomName_Ren)?roomName:roomName_Ren);
                }
            }

        }
    }



}
