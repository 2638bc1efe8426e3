/*
 * Binds invitation MessageBean items into swipeable rows that show the translated title and
 * description, limited to 10 and 16, and the item's icon. Unlike the device and friend adapters,
 * its delete callback gets the tapped View and the position instead of the bean, so the listener
 * has to find the item itself.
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
 * @desc 描述  邀请消息适配器
 */

public class MsgInvitationAdapter extends HelpRecyclerViewDragAdapter {

    private ISwipeMenuClickListener swipeMenuClickListener;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        bindInvitationItem(helper, position, (MessageBean)item);
    }

    public MsgInvitationAdapter(Context context) {
        super(context, R.layout.het_message_item_message_invitation);
    }

    protected void bindInvitationItem(HelperRecyclerViewHolder holder, final int position, final MessageBean bean) {
        // The root of the row layout has to be a SwipeMenuLayout for this cast to work.
        SwipeMenuLayout rl = (SwipeMenuLayout) holder.itemView;
        rl.setSwipeEnable(true);

        // Translation runs before truncation, so the limits apply to the translated text.
        String title = HetMsgTransManager.getInstance().translate(bean.getTitle());
        String description = HetMsgTransManager.getInstance().translate(bean.getDescription());
        holder.setText(R.id.tv_title, MessageUtils.truncate(title, 10));
        holder.setText(R.id.tv_description, MessageUtils.truncate(description, 16));

        SimpleDraweeView iv=(SimpleDraweeView) holder.getView(R.id.sv_msg_item);
        // A null icon clears the image and is never passed to Uri.parse.
        iv.setImageURI(bean.getIcon() == null ? null : Uri.parse(bean.getIcon()));

        holder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was last bound, and the listener has
                // to be set before any delete tap.
                swipeMenuClickListener.onDelete(v, position);
            }
        });

    }

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener) {
        swipeMenuClickListener = listener;
    }

    public interface ISwipeMenuClickListener {
        void onDelete(View v, int position);
    }

}
