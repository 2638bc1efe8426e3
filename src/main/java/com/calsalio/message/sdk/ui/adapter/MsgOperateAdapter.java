package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
 * Description :消息运营
 */
public class MsgOperateAdapter extends HelpRecyclerViewDragAdapter {
    /**
     * Receives taps on each row's delete button. It is called without a null check, so it must be
     * set before a delete button can be tapped.
     */
    private ISwipeMenuClickListener swipeMenuClickListener;
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int pos, Object itemData) {
        bindOperateMessage(holder, pos, (MessageBean) itemData);
    }

    public MsgOperateAdapter(Context context) {
        super(context,R.layout.het_message_item_operate_msg);
    }

    /**
     * 运营消息类型
     */
    protected void bindOperateMessage(HelperRecyclerViewHolder holder, final int position, final MessageBean bean) {
        ((SwipeMenuLayout) holder.itemView).setSwipeEnable(true);
        SimpleDraweeView pictureView = holder.getView(R.id.iv_icon);
        // An empty URL clears the image, so a recycled row never keeps the previous item's
        // picture.
        if(!TextUtils.isEmpty(bean.getPictureUrl())){
            pictureView.setImageURI(Uri.parse(bean.getPictureUrl()));
        }else{
            pictureView.setImageURI((Uri) null);
        }
        String title = HetMsgTransManager.getInstance().translate(bean.getTitle());//头部标题
        // The translated title is cut to 16 by MessageUtils.truncate; the system list uses 20.
        holder.setText(R.id.tv_title, MessageUtils.truncate(title, 16))//ToDo: Hardcode
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the bean and position captured when this row was last bound.
                        notifyMenuClick(bean, position, v);
                    }
                });
        final TextView textView = holder.getView(R.id.tv_description);
        // The summary may hold HTML and is shown as plain text. An empty summary clears the field
        // so recycled rows keep no old text.
        if (!TextUtils.isEmpty(bean.getSummary())) {
            textView.setText(Html.fromHtml(bean.getSummary()).toString());
        } else {
            textView.setText("");
        }
        Date date = new Date(Long.valueOf(bean.getCreateTime()));
        // If formatting fails, the current time is shown instead.
        try {
            holder.setText(R.id.tv_createtime, MessageUtils.formatTime(mContext, date));
        } catch (Exception e) {
            holder.setText(R.id.tv_createtime, MessageUtils.formatTime(mContext, new Date(System.currentTimeMillis())));
        }

    }
    private void notifyMenuClick(MessageBean bean,int position, View v) {
        swipeMenuClickListener.onSwipeMenuClick(bean,position);
    }

    /**
     * Callback for the swipe menu's delete button, given the bound item and its position.
     */
    public interface ISwipeMenuClickListener {
        void onSwipeMenuClick(MessageBean bean,int position);
    }

    public void setSwipeMenuClickListener(ISwipeMenuClickListener swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }
}
