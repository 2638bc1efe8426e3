/*
 * Lists the replies to one feedback entry as a conversation. Each reply is labelled according to
 * who sent it. The adapter is built with the current user, the category labels and the feedback,
 * and setReplies replaces its whole list. Replies from the current user get the feedback's product
 * or category name and the user's avatar. Other replies get the sender's name and a bundled
 * avatar. Attached pictures appear in a nested preview-only FeedbackPictureAdapter, and tapping
 * one opens PhotoPreviewActivity at that picture.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyBean;
import com.calsalio.hetsettingsdk.constant.DateUtil;
import com.calsalio.hetsettingsdk.ui.activity.feedback.PhotoPreviewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 反馈回复Adapter
 */
public class FeedbackReplyAdapter extends RecyclerView.Adapter<FeedbackReplyAdapter.ReplyHolder> {

    private Context context;
    private List<FeedbackReplyBean> replies;

    private FeedbackBean feedback;  //当前反馈
    private HetUserInfoBean userInfo;
    /**
     * These labels are indexed by feedbackType minus one. For example, type 4 reads
     * productTypes[3].
     */
    private String[] productTypes;
    /**
     * Copied once from the feedback in the constructor. Later changes to the feedback's type are
     * not picked up.
     */
    private int feedbackType;

    public FeedbackReplyAdapter(Context context, HetUserInfoBean userInfo, String[] productTypes, FeedbackBean feedback) {
        this.context = context;
        this.userInfo = userInfo;
        this.productTypes = productTypes;
        this.feedback = feedback;
        this.feedbackType = feedback.getFeedbackType();
        replies = new ArrayList<>();
    }

    @Override
    public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createReplyHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, int position) {
        bindReply(holder, position);
    }

    @Override
    public int getItemCount() {
        return replies != null ? replies.size() : 0;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the argument do not
     * affect it. A null argument makes addAll throw.
     */
    public void setReplies(List<FeedbackReplyBean> replies) {
        this.replies.clear();
        this.replies.addAll(replies);
        notifyDataSetChanged();
    }

    public ReplyHolder createReplyHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_feedback_detail, parent, false);
        return new ReplyHolder(view);
    }

    public void bindReply(ReplyHolder holder, int position) {
        FeedbackReplyBean replyBean = replies.get(position);
        // getReplyUser is read without a null check. When the user id is null, nothing in the row
        // is bound, so a recycled row keeps its old content.
        String replyUserId = replyBean.getReplyUser().getUserId();
        if (replyUserId != null) {
            String name;
            // Sender identity is decided by comparing ids with the user passed in.
            if (replyUserId.equals(userInfo.getUserId())) {
                // For type 2 with a product, the product name is shown. Otherwise the label array
                // is used, so type 2 with no product falls back to productTypes[1].
                name = feedbackType == 2 && feedback.getProduct() != null ? feedback.getProduct().getProductName()
                        : productTypes[feedbackType - 1];
                holder.nameText.setText(name);
                holder.descText.setText(replyBean.getReplyContent().trim());
                holder.avatar.setImageURI(Uri.parse(userInfo.getAvatar()));
            } else {
                holder.nameText.setText(replyBean.getReplyUser().getUserName());
                holder.descText.setText(replyBean.getReplyContent().trim());
                holder.avatar.setImageResource(R.mipmap.xiaoc);
            }
            // Same minute-precision round trip through DateUtil as in FeedbackAdapter.
            String timeStr = DateUtil.formatDate(new Date(replyBean.getReplyTime()), "yyyy-MM-dd HH:mm");
            Date date = DateUtil.convertDate(DateUtil.parseDate(timeStr, "yyyy-MM-dd HH:mm"));
            timeStr = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
            holder.timeText.setText(timeStr);

            //加载图片
            final ArrayList<String> picUrls = replyBean.getFeedbackPicUrls();
            if (picUrls != null && picUrls.size() > 0) {
                holder.pictureGrid.setVisibility(View.VISIBLE);
                FeedbackPictureAdapter pictureAdapter = new FeedbackPictureAdapter(context, picUrls, true);
                pictureAdapter.setPictureClickListener(new FeedbackPictureAdapter.PictureClickListener() {
                    @Override
                    public void onPictureClick(View view, String path, int position) {
                        // The full URL list and the tapped index are passed, so the preview opens
                        // on the tapped picture and can page through the rest. The
                        // extra_from_detail flag marks that the preview was opened from a reply.
                        Intent intent = new Intent(context, PhotoPreviewActivity.class);
                        intent.putStringArrayListExtra("extra_photos", picUrls);
                        intent.putExtra("extra_current_item", position);
                        intent.putExtra("extra_from_detail", true);
                        context.startActivity(intent);
                    }
                });
                holder.pictureGrid.setAdapter(pictureAdapter);
            } else {
                // Hiding the grid keeps a recycled row from showing a previous reply's pictures.
                holder.pictureGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the five child views once, when the row is inflated.
     */
    public static class ReplyHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView nameText;
        TextView descText;
        TextView timeText;
        GridView pictureGrid;

        public ReplyHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            pictureGrid = (GridView) itemView.findViewById(R.id.gv_feedback_picture);
        }
    }
}
