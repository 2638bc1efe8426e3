/*
 * One reply in a feedback thread. Unlike FeedbackBean, it has setters for content, author, time
 * and picture URLs, so a reply can be built locally, for example from the original feedback.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 反馈回复；feedbackPicUrls只在由原反馈生成的第一条上有值
 */
public class FeedbackReplyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has no setter, so a reply built locally keeps id 0.
     */
    private int replyId;
    private String replyContent;
    private FeedbackBean.User replyUser;
    private long replyTime;
    /**
     * Typed as ArrayList<String>, which is what Intent.putStringArrayListExtra accepts, for
     * example for PhotoPreviewActivity's extra_photos.
     */
    private ArrayList<String> feedbackPicUrls;

    public int getReplyId() {
        return replyId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public FeedbackBean.User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(FeedbackBean.User replyUser) {
        this.replyUser = replyUser;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public ArrayList<String> getFeedbackPicUrls() {
        return feedbackPicUrls;
    }

    public void setFeedbackPicUrls(ArrayList<String> feedbackPicUrls) {
        this.feedbackPicUrls = feedbackPicUrls;
    }
}
