/*
 * Holds paging data; only totalRows and hasNextPage can be read, while pageIndex and pageRows have
 * no getters.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PagerBean implements Serializable {
    private int pageIndex;
    private int pageRows;
    private int totalRows;
    private boolean hasNextPage;

    public int getTotalRows() {
        return totalRows;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

}
