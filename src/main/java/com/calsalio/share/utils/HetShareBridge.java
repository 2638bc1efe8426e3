/*
 * Links the share screen with the host app through one process-wide object. It holds the listeners
 * the app registers for share results, the loading-dialog setting, and a WeChat callback that
 * closes the share screen. The singleton is never cleared, so the listeners and settings last as
 * long as the process.
 */
package com.calsalio.share.utils;

import android.app.Dialog;

import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.HetThirdDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * HetShareActivity与应用之间的桥：分享监听、加载框，以及微信回包后关闭分享页
 */
public class HetShareBridge {

    private static HetShareBridge instance;

    private WXCallback wxCallback;
    private final List<ICommonShareListener> shareListeners = new ArrayList<>();
    private boolean showLoading;
    private Dialog loadingDialog;

    public static synchronized HetShareBridge init() {
        if (instance == null) {
            instance = new HetShareBridge();
        }
        return instance;
    }

    public void setWXCallback(WXCallback callback) {
        this.wxCallback = callback;
    }

    public WXCallback getWXCallback() {
        return wxCallback;
    }

    public HetThirdDelegate getShareManager() {
        return HetThirdDelegate.getInstance();
    }

    /**
     * Returns the live list, not a copy, so iterating it while listeners are added or removed can
     * throw ConcurrentModificationException.
     */
    public List<ICommonShareListener> getShareListeners() {
        return shareListeners;
    }

    public void addShareListener(ICommonShareListener listener) {
        // Null and duplicate listeners are ignored, so the list holds each listener at most once.
        if (listener != null && !shareListeners.contains(listener)) {
            shareListeners.add(listener);
        }
    }

    public void removeShareListener(ICommonShareListener listener) {
        // Removing a listener that is not in the list does nothing.
        shareListeners.remove(listener);
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * 分享开始时是否显示加载框；dialog为空时用默认的ProgressDialog
     */
    public void setLoading(boolean showLoading, Dialog dialog) {
        this.showLoading = showLoading;
        this.loadingDialog = dialog;
    }

    /**
     * 微信分享回包后关闭分享页
     */
    public interface WXCallback {
        void finishActivity();
    }
}
