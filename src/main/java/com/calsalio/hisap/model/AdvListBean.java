/*
 * Serializable holder for one list of AdvContentBean items; the list is stored and returned as
 * given and is null until set.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;
import java.util.List;

public class AdvListBean implements Serializable{

    private List<AdvContentBean> advList;

    public List<AdvContentBean> getAdvList() {
        return advList;
    }

    public void setAdvList(List<AdvContentBean> advList) {
        this.advList = advList;
    }
}
