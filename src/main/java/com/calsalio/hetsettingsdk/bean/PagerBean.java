/*
 * Carries only whether a further page exists; hasNextPage defaults to false.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PagerBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean hasNextPage;

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
