/*
 * Holds one reply to a feedback: its text, the replying user from the login SDK, and the reply
 * time as a long. Each field has a getter and a setter and no checks.
 */
package com.calsalio.hisap.model;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import java.io.Serializable;

/**
 * 反馈回复
 */
public class FeedbackReplyBean implements Serializable {
    private String replyContent;
    private HetUserInfoBean replyUser;
    private long replyTime;

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public HetUserInfoBean getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(HetUserInfoBean replyUser) {
        this.replyUser = replyUser;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }
}
