/*
 * Wraps one page of news items: a list that setList can replace, and paging data that can only be
 * read.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯分页
 */
public class FindNewsListBean implements Serializable {
    private List<FindNewsBean> list;
    private PagerBean pager;

    public List<FindNewsBean> getList() {
        return list;
    }

    public void setList(List<FindNewsBean> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
