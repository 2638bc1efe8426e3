/*
 * Binds MessageBean rows into swipe-menu list items, each showing an icon, a truncated title, a
 * plain-text summary and a formatted creation time. A tap on the content area goes to the
 * listener's onMenuItemClick, and a tap on the delete button goes to its onMenuClick. Neither
 * handler checks the listener for null, so setSwipeMenuClickListener must be called before the
 * first tap.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.interf.ISwipeMenuClickListener;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;

public class OperateMsgAdapter extends HelpRecyclerViewDragAdapter {

    public OperateMsgAdapter(Context context) {
        super(context, R.layout.item_operatemsg);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helper, int position, Object item) {
        bindData(helper, position, (MessageBean) item);
    }

    protected void bindData(HelperRecyclerViewHolder helper, final int pos, final MessageBean bean) {
        ((SwipeMenuLayout) helper.itemView).setSwipeEnable(true);
        SimpleDraweeView ivIcon = helper.getView(R.id.iv_icon);
        // A null or empty picture URL sets an empty URI, so a recycled row drops its previous
        // image.
        if (!TextUtils.isEmpty(bean.getPictureUrl())) {
            ivIcon.setImageURI(Uri.parse(bean.getPictureUrl()));
        } else {
            ivIcon.setImageURI("");
        }
        helper.setText(R.id.tv_title, MessageUtils.truncate(bean.getTitle(), 16));

        TextView mSummaryTv = helper.getView(R.id.tv_description);
        // Html.fromHtml parses the summary, and toString keeps only its text without markup.
        if (!TextUtils.isEmpty(bean.getSummary()))
            mSummaryTv.setText(Html.fromHtml(bean.getSummary()).toString());
        else {
            mSummaryTv.setText("");
        }
        // If building the time string throws, the row shows the current time instead.
        try {
            helper.setText(R.id.tv_createtime, MessageUtils.formatTime(mContext, new Date(bean.getCreateTime())));
        } catch (Exception e) {
            helper.setText(R.id.tv_createtime, MessageUtils.formatTime(mContext, new Date(System.currentTimeMillis())));
        }

        // pos is captured at bind time, so the click reports the position the row had when it was
        // last bound.
        helper.setOnClickListener(R.id.smContentView, view -> onContentClick(bean, pos, view));

        helper.setOnClickListener(R.id.btDelete, view -> onDeleteClick(bean, pos, view));
    }

    final void onContentClick(MessageBean bean, int pos, View view) {
        swipeListener.onMenuItemClick(view, bean, pos);
    }

    private void onDeleteClick(MessageBean bean, int pos, View view) {
        swipeListener.onMenuClick(bean, pos);
    }

    private ISwipeMenuClickListener swipeListener;

    public void setSwipeMenuClickListener(ISwipeMenuClickListener listener) {
        this.swipeListener = listener;
    }

}
