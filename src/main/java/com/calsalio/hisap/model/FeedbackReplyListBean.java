/*
 * Wraps one page of feedback replies: a list that setList can replace, and paging data that can
 * only be read.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈回复分页
 */
public class FeedbackReplyListBean implements Serializable {
    private List<FeedbackReplyBean> list;
    private PagerBean pager;

    public List<FeedbackReplyBean> getList() {
        return list;
    }

    public void setList(List<FeedbackReplyBean> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
