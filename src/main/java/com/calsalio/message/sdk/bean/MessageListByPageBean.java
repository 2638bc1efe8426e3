/*
 * One page of messages with its paging info; both are filled only by deserialization and stay null
 * when the reply omits them.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一页消息
 */
public class MessageListByPageBean implements Serializable {
    private List<MessageBean> list;
    private MessagePageBean page;

    public List<MessageBean> getList() {
        return list;
    }

    public MessagePageBean getPage() {
        return page;
    }
}
