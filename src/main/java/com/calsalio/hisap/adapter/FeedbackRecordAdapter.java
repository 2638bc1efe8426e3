/*
 * Binds feedback records into swipe-menu rows showing the question text, a category label and a
 * formatted time. Taps on the delete button and on the row content are passed to the
 * ISwipeMenuClickListener supplied through setListener, which must be set before the user can
 * click. The label is the product name for device feedback, and a localized type name for every
 * other category.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.view.View;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.interf.ISwipeMenuClickListener;
import com.calsalio.hisap.model.FeedbackBean;
import com.calsalio.hisap.utils.DateUtil;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;

public class FeedbackRecordAdapter extends HelpRecyclerViewDragAdapter<FeedbackBean> {
    private Context context;
    private HetUserInfoBean userInfo;
    private ISwipeMenuClickListener listener;

    public void setListener(ISwipeMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, FeedbackBean itemData) {
        bindFeedback(viewHolder,position,itemData);
    }

    public FeedbackRecordAdapter(Context cx) {
        super(cx, R.layout.item_feedback);
        this.context = cx;
        userInfo = HetUserManager.getInstance().getUserInfo();
    }

    protected void bindFeedback(HelperRecyclerViewHolder holder, final int position, final FeedbackBean feedback) {
        ((SwipeMenuLayout) holder.itemView).setSwipeEnable(true);
        // Content must be non-null, because trim() is called on it directly.
        holder.setText(R.id.question, feedback.getContent().trim());
        //1	建议
        //2	设备
        //3   网络
        //4   服务
        //5   其它

        String[]feedbackType = {
                context.getString(R.string.suggestion_desc),
                context.getString(R.string.hardware_device),
                context.getString(R.string.network_rel),
                context.getString(R.string.suggestion_),
                "     "+context.getString(R.string.others)
        };

        // Device feedback shows the product name instead; with no product, the name view keeps
        // whatever text it held before.
        if (feedback.getFeedbackType() == 2) {
            if (feedback.getProduct() != null) {
                holder.setText(R.id.name, feedback.getProduct().getProductName());
            }
        } else {
            holder.setText(R.id.name, feedbackType[feedback.getFeedbackType()-1]);
        }

        // feedbackTime is taken as epoch milliseconds.
        Date date = new Date(feedback.getFeedbackTime());
        String time = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
        // The minute-precision string is parsed back, passed through DateUtil.convertDate and
        // formatted again in the same pattern, so seconds are always dropped from the display.
        String timeDisplay = DateUtil.formatDate(
                DateUtil.convertDate(DateUtil.parseDate(time, "yyyy-MM-dd HH:mm")), "yyyy-MM-dd HH:mm");
        holder.setText(R.id.time, timeDisplay);

        // The position captured here is the one from bind time and is not refreshed if items move
        // without a rebind.
        holder.setOnClickListener(R.id.btDelete, v -> {
            onDelete(feedback, position, v);
        });

        holder.setOnClickListener(R.id.smContentView, v -> onContentClick(feedback,position,v));
    }

    /**
     * Delete maps to onMenuClick(feedback, position), while a content tap maps to
     * onMenuItemClick(view, feedback, position).
     */
    final void onDelete(FeedbackBean feedback, int position, View v) {
        listener.onMenuClick(feedback, position);
    }

    private void onContentClick(FeedbackBean feedback, int position, View v){
        listener.onMenuItemClick(v,feedback,position);
    }


}
