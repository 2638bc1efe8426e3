/*
 * Shows shared devices as swipeable recycler rows, each with a device name and icon.
 * HelperBindData casts each item to AuthDeviceBean and binds it through bindDeviceItem. Each row's
 * delete button reports its device and bound position to the listener set through
 * setSwipeMenuClickListener, which has to be set before the first delete tap.
 */
package com.calsalio.hetfriendlibrary.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 分享设备列表的adapter
 *
 */
public class ShareDeviceAdapter extends HelpRecyclerViewDragAdapter {

    /**
     * Every row is inflated from het_friend_item_share_device.
     */
    public ShareDeviceAdapter(Context context) {
        super(context, R.layout.het_friend_item_share_device);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        // The data list must hold only AuthDeviceBean items, or this cast fails.
        bindDeviceItem(helper, position, (AuthDeviceBean) item);
    }

    protected void bindDeviceItem(final HelperRecyclerViewHolder helper, final int position, final AuthDeviceBean device) {
        // The position is captured at bind time and passed on unchanged when delete is tapped.
        helper.setText(R.id.tv_title, device.getDeviceName()).setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuClickListener.onMenuClick(device, position);
            }
        });
        SimpleDraweeView sv_share_device_item = helper.getView(R.id.sv_share_device_item);
        // The device icon string is parsed as a URI and loaded by Fresco.
        sv_share_device_item.setImageURI(Uri.parse(device.getDeviceIcon()));
    }

    /**
     * Called without a null check from every row's delete handler.
     */
    private ISwipeMenuClickListener swipeMenuClickListener;

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener) {
        this.swipeMenuClickListener = listener;
    }

    public interface ISwipeMenuClickListener {
        public void onMenuClick(AuthDeviceBean device, int position);
    }
}
