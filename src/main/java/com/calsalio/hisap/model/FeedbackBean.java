/*
 * Holds one feedback record as read-only data: id, type code, text, time, the user who sent it
 * (from the login SDK) and the product it concerns.
 */
package com.calsalio.hisap.model;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import java.io.Serializable;

/**
 * 反馈记录（feedbackType 1 建议，2 设备，3 网络，4 意见，5 其他；feedbackTime 毫秒）
 */
public class FeedbackBean implements Serializable {
    private int feedbackId;
    private int feedbackType;
    private String content;
    /**
     * Held as a long because millisecond times exceed the int range.
     */
    private long feedbackTime;
    private HetUserInfoBean user;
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

    public HetUserInfoBean getUser() {
        return user;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * 反馈所属产品
     */
    public static class Product implements Serializable {
        /**
         * productId has no getter, so code outside this class can reach only productName.
         */
        private int productId;
        private String productName;

        public String getProductName() {
            return productName;
        }
    }
}
