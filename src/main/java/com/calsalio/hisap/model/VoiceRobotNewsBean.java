/*
 * Maps one news item onto the ActiveAndroid table VoiceRobotNewsBean, where each @Column field
 * becomes a column and saving, loading and deleting come from the inherited Model methods. The
 * getters and setters read and write fields directly with no checks. toString renders every field
 * except voiceRobotContentId, for logging. A content bean can be attached and is stored under the
 * contentBean column.
 */
package com.calsalio.hisap.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;


@Table(name = "VoiceRobotNewsBean")
public class VoiceRobotNewsBean extends Model implements Serializable {

    /**
     * _id is an int column kept alongside the row id that Model manages itself, with cascade
     * actions in its annotation; neither constructor fills it, and it changes only through set_id.
     */
    @Column(onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    private int _id;

    @Column
    private int newsId;

    @Column
    private String title;

    @Column
    private String cover;

    @Column
    private String summary;

    @Column
    private int recommend;

    @Column
    private int viewsCount;

    @Column
    private int collectCount;

    @Column
    private int supportCount;

    @Column
    private int shareCount;

    @Column
    private String pubTime;

    @Column
    private int voiceRobotContentId;

    /**
     * Public field stored under the column name contentBean rather than the field name, so queries
     * must use contentBean; it stays null until set.
     */
    @Column(name = "contentBean")
    public VoiceRobotContentBean voiceRobotContentBean;

    /**
     * ActiveAndroid creates instances through this no-argument constructor when it loads rows, so
     * it must remain.
     */
    public VoiceRobotNewsBean() {
    }

    /**
     * Fills the ten listed values; _id, voiceRobotContentId and voiceRobotContentBean keep their
     * defaults of 0, 0 and null until set separately.
     */
    public VoiceRobotNewsBean(int newsId, String title, String cover, String summary, int recommend, int viewsCount, int collectCount, int supportCount, int shareCount, String pubTime) {
        this.newsId = newsId;
        this.title = title;
        this.cover = cover;
        this.summary = summary;
        this.recommend = recommend;
        this.viewsCount = viewsCount;
        this.collectCount = collectCount;
        this.supportCount = supportCount;
        this.shareCount = shareCount;
        this.pubTime = pubTime;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public VoiceRobotContentBean getVoiceRobotContentBean() {
        return voiceRobotContentBean;
    }

    public void setVoiceRobotContentBean(VoiceRobotContentBean voiceRobotContentBean) {
        this.voiceRobotContentBean = voiceRobotContentBean;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // The nested content bean is printed through its own toString, or as null when none is
        // attached.
        return "VoiceRobotNewsBean{" +
                "_id=" + _id +
                ", newsId=" + newsId +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", summary='" + summary + '\'' +
                ", recommend=" + recommend +
                ", viewsCount=" + viewsCount +
                ", collectCount=" + collectCount +
                ", supportCount=" + supportCount +
                ", shareCount=" + shareCount +
                ", pubTime='" + pubTime + '\'' +
                ", voiceRobotContentBean=" + voiceRobotContentBean +
                '}';
    }
}
