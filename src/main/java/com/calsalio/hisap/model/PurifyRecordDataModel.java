/*
 * Wraps one page of purification records: a list that setList can replace, and paging data that
 * can only be read.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

/**
 * 净化记录分页
 */
public class PurifyRecordDataModel implements Serializable {
    private List<PurifyRecordModel> list;
    private PagerBean pager;

    public List<PurifyRecordModel> getList() {
        return list;
    }

    public void setList(List<PurifyRecordModel> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
