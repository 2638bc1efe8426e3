/*
 * Holds one frequently asked question in full: a read-only id plus a title and body content, both
 * of which can be set.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 常见问题详情
 */
public class CommonProblemDetailBean implements Serializable {
    private int faqId;
    private String title;
    private String content;

    public int getFaqId() {
        return faqId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
