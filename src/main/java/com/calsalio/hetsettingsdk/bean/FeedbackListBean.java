/*
 * One page of feedback records; pager.isHasNextPage tells whether another page can be requested.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈记录分页
 */
public class FeedbackListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<FeedbackBean> list;
    private PagerBean pager;

    public List<FeedbackBean> getList() {
        return list;
    }

    public PagerBean getPager() {
        return pager;
    }
}
