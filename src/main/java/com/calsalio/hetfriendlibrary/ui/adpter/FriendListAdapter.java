/*
 * Shows each friend as a swipeable row in a recycler list, with an avatar, a name and the number
 * of authorised devices. The base adapter calls HelperBindData for each row, and that call hands
 * the item to bindFriendItem. Tapping a row's delete button passes that friend and its bound
 * position to the listener given to setSwipeMenuClickListener. That listener must be set before
 * any delete tap, or the call on it fails.
 */
package com.calsalio.hetfriendlibrary.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 好友列表的adapter
 *
 */
public class FriendListAdapter extends HelpRecyclerViewDragAdapter {

    /**
     * Every row is inflated from het_friend_item_friend_list.
     */
    public FriendListAdapter(Context context) {
        super(context, R.layout.het_friend_item_friend_list);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        // The cast means the adapter's data must hold only FriendBean items.
        bindFriendItem(helper, position, (FriendBean) item);
    }

    protected void bindFriendItem(final HelperRecyclerViewHolder helper, final int position, final FriendBean friend) {
        // The delete handler captures the friend and the position from this bind, so the listener
        // gets the values the row had when it was last bound.
        helper.setText(R.id.tv_title, friend.getFriendName()).setText(R.id.tv_auth_device_count, friend.getAuthDeviceCount()).setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuClickListener.onMenuClick(friend, position);
            }
        });
        SimpleDraweeView sv_friend_item = helper.getView(R.id.sv_friend_item);
        // The avatar string is parsed as a URI and loaded by Fresco's SimpleDraweeView.
        sv_friend_item.setImageURI(Uri.parse(friend.getAvatar()));
        // 有授权设备时显示数量和箭头，否则隐藏
        if("0".equals(friend.getAuthDeviceCount()) || StringUtils.isBlank(friend.getAuthDeviceCount())){
            // A count of "0" or a blank one hides both the number and the arrow. A count of "3"
            // reaches the else branch, which shows "3" and the arrow.
            helper.setVisible(R.id.tv_auth_device_count, false);
            helper.setVisible(R.id.item_icon_view_right_image,false);
        }else{
            helper.setVisible(R.id.tv_auth_device_count, true);
            helper.setVisible(R.id.item_icon_view_right_image,true);
            helper.setText(R.id.tv_auth_device_count, friend.getAuthDeviceCount());
        }
    }



    /**
     * Shared by all rows and never null-checked before the delete handler calls it.
     */
    private ISwipeMenuClickListener swipeMenuClickListener;

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener) {
        this.swipeMenuClickListener = listener;
    }

    /**
     * The callback receives the friend object itself, not an id, along with the adapter position
     * from its last bind.
     */
    public interface ISwipeMenuClickListener {
        public void onMenuClick(FriendBean friend, int position);
    }
}
