/*
 * One page of replies, with the same pager as FeedbackListBean; to show the replies oldest first,
 * the caller must reverse the list.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈回复分页（服务器按时间从新到旧给出）
 */
public class FeedbackReplyListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<FeedbackReplyBean> list;
    private PagerBean pager;

    public List<FeedbackReplyBean> getList() {
        return list;
    }

    public PagerBean getPager() {
        return pager;
    }
}
