/*
 * Holds a frequently asked question as it appears in a list: a read-only id and a title that can
 * be set.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 常见问题
 */
public class CommonProblemBean implements Serializable {
    private int faqId;
    private String title;

    public int getFaqId() {
        return faqId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
