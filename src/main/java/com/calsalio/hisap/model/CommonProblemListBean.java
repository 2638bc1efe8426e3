/*
 * Wraps one page of frequently asked questions: the list, which setList can replace, and paging
 * data that can only be read.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 常见问题分页
 */
public class CommonProblemListBean implements Serializable {
    private List<CommonProblemBean> list;
    private PagerBean pager;

    public List<CommonProblemBean> getList() {
        return list;
    }

    public void setList(List<CommonProblemBean> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
