/*
 * Holds per-request UI settings for the loading interceptor: an opaque tag, the path used as its
 * lookup key, the hosting activity, whether a progress bar is wanted and the message to show. Each
 * constructor fills a different subset of these fields. canShowDialog combines the flag and the
 * activity into the single check that the interceptor uses.
 */
package com.calsalio.basic.data.http.okhttp.util;

import android.app.Activity;

import java.io.Serializable;

public class OkHttpTag implements Serializable, Cloneable {
    // 1.设置异步请求标识
    // 2.设置是否需要进度条显示
    // 3、需要进度显示的界面
    // 4、进度显示时，提示文字

    private String path; // 请求路径
    private Object tag;
    private Activity activity = null;
    /**
     * Defaults to true, so a constructor that does not take this flag still asks for a progress
     * bar.
     */
    private boolean needProgressBar = true;
    private String showMsg = null;

    public OkHttpTag(Object tag, boolean needProgressBar) {
        this.tag = tag;
        this.needProgressBar = needProgressBar;
    }

    public OkHttpTag(Object tag, boolean needProgressBar,String showMsg) {
        this.tag = tag;
        this.needProgressBar = needProgressBar;
        this.showMsg = showMsg;
    }

    public OkHttpTag(Activity activity, Object tag, boolean needProgressBar,String showMsg) {
        this.activity = activity;
        this.tag = tag;
        this.needProgressBar = needProgressBar;
        this.showMsg = showMsg;
    }

    public OkHttpTag(Activity activity, boolean needProgressBar,String showMsg) {
        this.activity = activity;
        this.needProgressBar = needProgressBar;
        this.showMsg = showMsg;
    }

    public OkHttpTag(boolean needProgressBar,String showMsg) {
        this.needProgressBar = needProgressBar;
        this.showMsg = showMsg;
    }

    /**
     * Only sets the path. needProgressBar stays true and activity stays null, so canShowDialog
     * returns false until setActivity is called.
     */
    public OkHttpTag(String path) {
        this.path = path;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public void setNeedProgressBar(boolean needProgressBar) {
        this.needProgressBar = needProgressBar;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    /**
     * Both conditions must hold. A tag built with (activity, false, msg) returns false, and a tag
     * built with (true, msg) returns false because it has no activity.
     */
    public boolean canShowDialog() {
        return needProgressBar && activity != null;
    }

    @Override
    public String toString() {
        // Leaves out path and activity, so two tags that differ only in those fields print the
        // same.
        return "OkHttpTag{" +
                "tag=" + tag +
                ", needProgressBar=" + needProgressBar +
                ", showMsg='" + showMsg + '\'' +
                '}';
    }

    @Override
    public OkHttpTag clone() {
        OkHttpTag o = null;

        try {
            // Object.clone makes a shallow copy, so the clone shares the same activity and tag
            // objects. Because the class implements Cloneable, the exception branch is not
            // reached.
            o = (OkHttpTag) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;
    }
}
