/*
 * Holds a full news item: the same id, title, summary and cover as the list form, plus body
 * content, two 0/1 flags for the reader and three counters.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 资讯详情（isCollect/isSupport：0 否，1 是）
 */
public class FindNewsDetailBean implements Serializable {
    private int newsId;
    private String title;
    private String summary;
    private String cover;
    private String content;
    /**
     * Ints, not booleans, so compare them with 1; neither has a setter.
     */
    private int isCollect;
    private int isSupport;
    /**
     * Read-only, while collectCount and viewsCount below can be changed through setters.
     */
    private int supportCount;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public int getSupportCount() {
        return supportCount;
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
