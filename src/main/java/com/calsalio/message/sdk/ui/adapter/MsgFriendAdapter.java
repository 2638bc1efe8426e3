/*
 * Binds friend-request MessageBean items into swipeable rows. Each row shows a translated title
 * and description, the icon, the creation time and an accept button whose state follows the bean's
 * readonly and status fields. Taps on delete and on accept go to listeners, with the bean and its
 * bound position, and both listeners have to be set through the setters first.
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

import java.util.Date;

/**
 * @desc 描述  交友适配器
 */

public class MsgFriendAdapter extends HelpRecyclerViewDragAdapter {

    private OnAcceptListener acceptListener;
    private ISwipeMenuClickListener swipeMenuClickListener;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        bindFriendItem(helper, position, (MessageBean)item);
    }

    public MsgFriendAdapter(Context context) {
        super(context, R.layout.het_message_item_message_friend);
    }

    protected void bindFriendItem(HelperRecyclerViewHolder holder, final int position, final MessageBean bean) {

        SwipeMenuLayout rl = (SwipeMenuLayout) holder.itemView;
        // Swiping is turned on for every row so its delete menu can be revealed.
        rl.setSwipeEnable(true);

        String title = HetMsgTransManager.getInstance().translate(bean.getTitle());
        String description = HetMsgTransManager.getInstance().translate(bean.getDescription());
        // The title is shortened with limit 16 and the description with limit 14.
        holder.setText(R.id.tv_title, MessageUtils.truncate(title, 16))
                .setText(R.id.tv_description, MessageUtils.truncate(description, 14))
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete reports the bean and the position captured when the row was
                        // bound.
                        swipeMenuClickListener.onDelete(bean, position);
                    }
                });

        SimpleDraweeView iv=(SimpleDraweeView) holder.getView(R.id.sv_msg_item);
        iv.setImageURI(bean.getIcon() == null ? null : Uri.parse(bean.getIcon()));

        // createTime is read as milliseconds since the epoch. Only the formatting step is guarded,
        // and if it throws the current time is shown instead.
        Date date=new Date(Long.valueOf(bean.getCreateTime()));
        try {
            holder.setText(R.id.tv_createtime, MessageUtils.formatDate(mContext, date));
        } catch (Exception e) {
            holder.setText(R.id.tv_createtime, MessageUtils.formatDate(mContext, new Date(System.currentTimeMillis())));
        }

        // A readonly value of 0 hides the accept button completely. Any other value shows it and
        // lets status decide how it looks.
        if(bean.getReadonly() == 0) {
            holder.setVisible(R.id.tv_accept, false);
        } else {
            holder.setVisible(R.id.tv_accept, true);
            // Status 1 makes the button clickable and connects it to acceptListener.
            if(bean.getStatus() == 1) {      //未接受
                holder.getView(R.id.tv_accept).setEnabled(true);
                holder.setText(R.id.tv_accept, mContext.getString(R.string.common_msg_accept))
                        .setOnClickListener(R.id.tv_accept, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                acceptListener.onAccept(bean, position);
                            }
                        });
            } else if(bean.getStatus() == 2) { //已接受
                // Disabling the view stops a click listener left from a recycled row from firing.
                // Status values other than 1 and 2 change neither the button's text nor whether it
                // is enabled.
                holder.getView(R.id.tv_accept).setEnabled(false);
                holder.setText(R.id.tv_accept, mContext.getString(R.string.common_msg_already_accept));
            }
        }
    }

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener) {
        swipeMenuClickListener = listener;
    }

    public void setAcceptListener(OnAcceptListener listener) {
        acceptListener = listener;
    }

    public interface ISwipeMenuClickListener {
        void onDelete(MessageBean bean, int position);
    }

    public interface OnAcceptListener {
        void onAccept(MessageBean bean, int position);
    }

}
