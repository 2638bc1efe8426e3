/*
 * Wraps one page of laundry records: a list that setList can replace, and paging data that can
 * only be read.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 洗衣记录分页
 */
public class WashNaviPageBean implements Serializable {
    private List<WashRecordBean> list;
    private PagerBean pager;

    public List<WashRecordBean> getList() {
        return list;
    }

    public void setList(List<WashRecordBean> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
