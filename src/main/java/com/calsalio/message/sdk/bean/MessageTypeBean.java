/*
 * Summary row for one message category, filled only by deserialization since there are no setters.
 * Numeric fields stay 0 when the reply omits them, and messageType is the value
 * MessageUtils.getTypeConfig maps to a saved title or icon.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;

/**
 * 消息中心的一类消息：0系统，1好友，2设备，3邀请，5运营
 */
public class MessageTypeBean implements Serializable {
    private int messageType;
    private String title;
    private String icon;
    /**
     * 最新一条消息的内容
     */
    private String description;
    private int unreadCount;
    private long createTime;

    public int getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getCreateTime() {
        return createTime;
    }
}
