/*
 * Wraps one page of feedback records: a list that setList can replace, and paging data that can
 * only be read.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈记录分页
 */
public class FeedbackListBean implements Serializable {
    private List<FeedbackBean> list;
    private PagerBean pager;

    public List<FeedbackBean> getList() {
        return list;
    }

    public void setList(List<FeedbackBean> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
