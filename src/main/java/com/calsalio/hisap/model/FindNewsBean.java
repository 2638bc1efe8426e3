/*
 * Holds one news item as shown in lists: the id and cover are read-only; the title, summary and
 * collect and view counts can be set.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 资讯
 */
public class FindNewsBean implements Serializable {
    private int newsId;
    private String title;
    private String summary;
    private String cover;
    /**
     * Plain ints with setters, so they can be changed in place; nothing here stops a count from
     * going negative.
     */
    private int collectCount;
    private int viewsCount;

    public int getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCover() {
        return cover;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }
}
