/*
 * Binds MessageBean items into swipeable device-invitation rows. Each row shows a translated,
 * shortened title, the item's icon and a delete button that reports back through
 * ISwipeMenuClickListener.
 */
package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

/**
 * @desc 描述 被邀请的设备适配器
 */

public class MsgDeviceAdapter extends HelpRecyclerViewDragAdapter {

    private ISwipeMenuClickListener swipeMenuClickListener;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        bindDeviceItem(helper, position, (MessageBean)item);
    }

    public MsgDeviceAdapter(Context context) {
        super(context, R.layout.het_message_item_message_device);
    }

    protected void bindDeviceItem(HelperRecyclerViewHolder holder, final int position, final MessageBean bean) {
        // The root of the row layout has to be a SwipeMenuLayout, or this cast fails for every
        // row.
        SwipeMenuLayout rl = (SwipeMenuLayout) holder.itemView;
        rl.setSwipeEnable(true);

        String title = HetMsgTransManager.getInstance().translate(bean.getTitle());
        // The translated title is cut with limit 8 before the fixed localized invite text is
        // appended, so only the title part is shortened.
        holder.setText(R.id.tv_title, MessageUtils.truncate(title, 8) + mContext.getString(R.string.common_msg_invite_control_device))
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind time. setSwipeMenuClickListener
                        // has to be called before any delete tap.
                        swipeMenuClickListener.onDelete(bean, position);
                    }
                });

        SimpleDraweeView iv=(SimpleDraweeView) holder.getView(R.id.sv_msg_item);
        // A null icon clears the image instead of passing null to Uri.parse.
        iv.setImageURI(bean.getIcon() == null ? null : Uri.parse(bean.getIcon()));
    }

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener) {
        swipeMenuClickListener = listener;
    }

    public interface ISwipeMenuClickListener {
        void onDelete(MessageBean bean, int position);
    }

}
