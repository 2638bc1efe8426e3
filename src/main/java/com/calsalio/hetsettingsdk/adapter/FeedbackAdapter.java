/*
 * Shows the user's feedback entries as swipeable rows, each with its trimmed text, a category or
 * product label and a time rounded to the minute. The delete button in each row's swipe menu
 * passes the bound entry and its position to a listener registered with setSwipeMenuClickListener.
 * If no listener is set, the delete button does nothing.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.view.View;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.constant.DateUtil;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;

/**
 * 反馈列表适配器
 */
public class FeedbackAdapter extends HelpRecyclerViewDragAdapter<FeedbackBean> {

    private Context context;
    private HetUserInfoBean userInfo;
    private ISwipeMenuClickListener itemListener;

    public FeedbackAdapter(Context context) {
        super(context, R.layout.item_feedback);
        this.context = context;
        this.userInfo = HetUserManager.getInstance().getUserInfo();
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, FeedbackBean feedbackBean) {
        bindFeedback(viewHolder, position, feedbackBean);
    }

    /**
     * Swipe is re-enabled on every bind because row views are recycled. The cast assumes the
     * item_feedback root view is a SwipeMenuLayout.
     */
    protected void bindFeedback(HelperRecyclerViewHolder viewHolder, final int position, final FeedbackBean bean) {
        ((SwipeMenuLayout) viewHolder.itemView).setSwipeEnable(true);
        // The listener is replaced on each bind, so a click always reports the entry and position
        // of the latest bind.
        viewHolder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDeleteClick(bean, position);
                }
            }
        });
        String content = bean.getContent().trim();
        viewHolder.setText(R.id.question, content);
        // Labels are indexed by feedbackType minus one, so types are expected to be 1 to 5. For
        // example, type 3 selects the third label.
        String[] types = {context.getString(R.string.common_setting_suggestion_desc),
                context.getString(R.string.common_setting_hardware_device),
                context.getString(R.string.common_setting_network_rel),
                context.getString(R.string.common_setting_suggestion_),
                "     " + context.getString(R.string.common_setting_others)};
        int type = bean.getFeedbackType();
        // Type 2 shows the product's name instead of a fixed label. When the product is null, the
        // name view is not set in this bind.
        if (type == 2) {
            if (bean.getProduct() != null) {
                viewHolder.setText(R.id.name, bean.getProduct().getProductName());
            }
        } else {
            viewHolder.setText(R.id.name, types[type - 1]);
        }
        // The time is formatted at minute precision, parsed back, passed through
        // DateUtil.convertDate and formatted again. The displayed text is whatever that conversion
        // returns.
        String timeStr = DateUtil.formatDate(new Date(bean.getFeedbackTime()), "yyyy-MM-dd HH:mm");
        Date date = DateUtil.convertDate(DateUtil.parseDate(timeStr, "yyyy-MM-dd HH:mm"));
        timeStr = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
        viewHolder.setText(R.id.time, timeStr);
    }

    /**
     * Only one listener is held at a time. Passing null turns off delete clicks.
     */
    public void setSwipeMenuClickListener(ISwipeMenuClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ISwipeMenuClickListener {
        void onDeleteClick(FeedbackBean bean, int position);
    }
}
