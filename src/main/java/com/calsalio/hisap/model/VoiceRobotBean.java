/*
 * Persists voice-robot conversation items through ActiveAndroid and keeps an in-memory list of one
 * user's items. getData loads that user's rows once into the static sData and reuses them until a
 * different userId is requested. saveModel needs that list to be loaded: it inserts the item at
 * the front and writes the item, its content row and that content's device or news rows in one
 * transaction. clear deletes rows without touching the cached list and clearData drops the cache,
 * so a full reset needs both calls. Fields without @Column, such as errorBean and the progress
 * flags, live only in memory.
 */
package com.calsalio.hisap.model;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.calsalio.log.Logc;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

@Table(name = "VoiceRobotBean")
public class VoiceRobotBean extends Model implements Serializable {
    public static final int TYPE_USER_TEXT = 8192;//用户输入文本
    public static final int TYPE_PROMPT = 8193;//提示
    public static final int TYPE_ERROR = 8194;//错误
    public static final int TYPE_DEVICES = 1;//设备列表
    public static final int TYPE_TEXT = 2;//文本输出
    public static final int TYPE_URL = 3;//消息url
    public static final int TYPE_NEWS = 4;//新闻显示
    public static final int TYPE_WEATHER = 5;//天气

    public static final int ASK_STATUS_DEFAULT = 0x1000;//请求默认状态
    public static final int ASK_STATUS_PROGRESS = 0x1001;//请求中
    public static final int ASK_STATUS_SUCCESS = 0x1002;//请求成功
    public static final int ASK_STATUS_ERROR = 0x1003;//请求失败

    /**
     * Cached list shared by getData and saveModel. It is volatile so that the unlocked null test
     * in getData sees a list published by another thread.
     */
    private static volatile List<VoiceRobotBean> sData;
    /**
     * The userId whose rows sData holds. getData compares it case-insensitively to detect a user
     * switch.
     */
    private static String sUserId;
    /**
     * Column with cascade rules, distinct from the Id row key that Model provides through getId();
     * updateAskStatus uses getId(), not this field.
     */
    @Column(onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    private int _id;
    @Column(name = "voiceRobotContentBean")
    private VoiceRobotContentBean content;
    @Column
    private boolean isUser = false;
    @Column
    private int type;
    @Column
    private long timestamp;
    @Column
    private String userId;
    @Column
    private int askStatus = ASK_STATUS_DEFAULT;
    private VoiceRobotErrorBean errorBean;

    private boolean isProgress, isProgressEnd, isLongPress, isFromVoice;

    public VoiceRobotBean() {
    }

    public VoiceRobotBean(int type, VoiceRobotContentBean content, boolean isUser,
                          long timestamp, String userId) {
        super();
        this.type = type;
        this.content = content;
        this.isUser = isUser;
        this.timestamp = timestamp;
        this.userId = userId;
    }

    /**
     * Builds a placeholder item with only the progress flag set. Its type is 0 and its content is
     * null, so saveModel would store just this row.
     */
    public VoiceRobotBean(boolean isProgress) {
        super();
        this.isProgress = isProgress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VoiceRobotContentBean getContent() {
        return content;
    }

    public void setContent(VoiceRobotContentBean content) {
        this.content = content;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean isUser) {
        this.isUser = isUser;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isProgress() {
        return isProgress;
    }

    public void setProgress(boolean isProgress) {
        this.isProgress = isProgress;
    }

    public boolean isProgressEnd() {
        return isProgressEnd;
    }

    public void setProgressEnd(boolean isProgressEnd) {
        this.isProgressEnd = isProgressEnd;
    }

    public boolean isLongPress() {
        return isLongPress;
    }

    public void setLongPress(boolean isLongPress) {
        this.isLongPress = isLongPress;
    }

    public int getAskStatus() {
        return askStatus;
    }

    public void setAskStatus(int askStatus) {
        this.askStatus = askStatus;
    }

    /**
     * Writes only the askStatus column of the row whose Id equals getId(), so the in-memory value
     * must be set first. For an item never saved, getId() is null, the condition becomes Id='null'
     * and no row changes.
     */
    public void updateAskStatus() {
        new Update(VoiceRobotBean.class).set("askStatus='" + askStatus + "'").where("Id='" + getId() +
                "'").execute();
    }

    public boolean isFromVoice() {
        return isFromVoice;
    }

    public void setFromVoice(boolean isFromVoice) {
        this.isFromVoice = isFromVoice;
    }

    public VoiceRobotErrorBean getErrorBean() {
        return errorBean;
    }

    public void setErrorBean(VoiceRobotErrorBean errorBean) {
        this.errorBean = errorBean;
    }

    @Override
    public String toString() {
        return "VoiceRobotBean{" +
                "_id=" + _id +
                ", type=" + type +
                ", content=" + content +
                ", isUser=" + isUser +
                ", timestamp=" + timestamp +
                ", userId='" + userId + '\'' +
                ", isProgress=" + isProgress +
                ", isProgressEnd=" + isProgressEnd +
                ", isLongPress=" + isLongPress +
                ", askStatus=" + askStatus +
                ", isFromVoice=" + isFromVoice +
                ", errorBean=" + errorBean +
                '}';
    }

    /**
     * Source-only marker annotation with no members; the compiler discards it and it checks no
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AskStatus {

    }

    /**
     * 获取数据
     */
    public static List<VoiceRobotBean> getData(String userId) {
        // A null or empty userId returns null and leaves the cache untouched.
        if (TextUtils.isEmpty(userId)) {
            Logc.e("userId is null");
            return null;
        }
        Logc.i("VoiceRobotBean---->getData, userId : " + userId + ",,, sUserId : " + sUserId);
        // Only a different user drops the cache, and case is ignored: asking for "ABC" after "abc"
        // keeps the cached list.
        if (sUserId != null && !sUserId.equalsIgnoreCase(userId)) {//切换用户后，userId不一样
            sData = null;
        }
        // Double-checked locking: only one thread runs the query, and others find sData already
        // set once they take the lock.
        if (sData == null) {
            synchronized (VoiceRobotBean.class) {
                if (sData == null) {
                    try {
                        // The query has no order clause, so the list is reversed from the order
                        // the rows are returned. The list becomes the cache only on success; an
                        // exception leaves sData null and null is returned.
                        List<VoiceRobotBean> list = new Select().from(VoiceRobotBean.class)
                                .where("userId=?", userId).execute();
                        Collections.reverse(list);
                        sUserId = userId;
                        sData = list;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sData;
    }

    /**
     * 保存对象
     */
    public void saveModel() {
        // Without a loaded cache nothing is saved, not even to the database, so getData must run
        // first.
        if (sData == null) {
            Logc.e("now, sData is null");
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            // The item enters the cache before any write, so it stays there even if a save below
            // throws and the transaction is rolled back.
            sData.add(0, this);
            VoiceRobotContentBean contentBean = getContent();
            if (contentBean == null) {
                save();
                ActiveAndroid.setTransactionSuccessful();
                return;
            }
            // Content is saved first so that it has a row id for the children's
            // voiceRobotContentBean reference and for this item's content column.
            contentBean.save();
            if (getType() == TYPE_DEVICES) {
                // getDeviceInfo may query existing child rows when its list was never set; null
                // entries are skipped.
                List<VoiceRobotDeviceInfoBean> deviceInfo = contentBean.getDeviceInfo();
                if (deviceInfo != null) {
                    for (int i = 0; i < deviceInfo.size(); i++) {
                        VoiceRobotDeviceInfoBean bean = deviceInfo.get(i);
                        if (bean != null) {
                            bean.setVoiceRobotContentBean(contentBean);
                            bean.save();
                        }
                    }
                }
            } else if (getType() == TYPE_NEWS) {
                // Same handling as devices, for news rows; every other type saves only the content
                // and this row.
                List<VoiceRobotNewsBean> news = contentBean.getNews();
                if (news != null) {
                    for (int i = 0; i < news.size(); i++) {
                        VoiceRobotNewsBean bean = news.get(i);
                        if (bean != null) {
                            bean.setVoiceRobotContentBean(contentBean);
                            bean.save();
                        }
                    }
                }
            }
            save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful, as on an exception, rolls back every write
            // made by this call.
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 清空数据
     */
    public static void clear() {
        // Deletes the rows of all users in the four tables atomically. sData is left as it is, so
        // call clearData to drop the cache as well.
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(VoiceRobotBean.class).execute();
            new Delete().from(VoiceRobotContentBean.class).execute();
            new Delete().from(VoiceRobotDeviceInfoBean.class).execute();
            new Delete().from(VoiceRobotNewsBean.class).execute();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Empties the list itself before dropping it, so any caller still holding the list returned by
     * getData sees it empty.
     */
    public static void clearData() {
        if (sData != null) {
            sData.clear();
            sData = null;
        }
    }
}
