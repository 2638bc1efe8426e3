/*
 * Read-only record of one feedback, with nested User and Product records. All three classes are
 * Serializable and each pins serialVersionUID to 1, so a whole record can go into an Intent or
 * Bundle.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;

/**
 * 反馈记录（feedbackType 1 建议，2 硬件设备，3 网络，4 意见，5 其他；feedbackTime 毫秒）
 */
public class FeedbackBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int feedbackId;
    private int feedbackType;
    private String content;
    /**
     * Milliseconds since the epoch, so new Date(feedbackTime) gives the moment directly.
     */
    private long feedbackTime;
    /**
     * The same User type is reused by FeedbackReplyBean for the reply author, so both authors have
     * one shape.
     */
    private User user;
    private Product product;

    public int getFeedbackId() {
        return feedbackId;
    }

    public int getFeedbackType() {
        return feedbackType;
    }

    public String getContent() {
        return content;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public User getUser() {
        return user;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * 反馈人或回复人
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        private String userId;
        private String userName;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * 反馈所属产品（硬件设备类反馈）
     */
    public static class Product implements Serializable {
        private static final long serialVersionUID = 1L;

        private String productName;

        public String getProductName() {
            return productName;
        }
    }
}
