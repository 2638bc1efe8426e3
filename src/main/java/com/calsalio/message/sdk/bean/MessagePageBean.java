/*
 * Paging state of a message page; hasNextPage reads false when the reply lacks the field, the
 * default for a boolean.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;

/**
 * 分页信息
 */
public class MessagePageBean implements Serializable {
    private boolean hasNextPage;

    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
