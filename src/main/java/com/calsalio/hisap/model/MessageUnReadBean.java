/*
 * Holds the unread count for one message type; both values are read-only.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 某类消息的未读数
 */
public class MessageUnReadBean implements Serializable {
    private int messageType;
    private int unreadCount;

    public int getMessageType() {
        return messageType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

}
