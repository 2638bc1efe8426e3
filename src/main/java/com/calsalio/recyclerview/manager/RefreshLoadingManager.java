package com.calsalio.recyclerview.manager;

import android.app.Activity;

import com.calsalio.recyclerview.callback.RefreshLoadingListener;

/**
 * Holds the app-wide makers of refresh headers and load-more footers; lists ask it for theirs
 * and keep their own when none is set.
 */
public class RefreshLoadingManager {

    private static RefreshLoadingManager instance;
    private RefreshLoadingListener refreshHeaderListener;
    private RefreshLoadingListener loadingFooterListener;

    private RefreshLoadingManager() {
    }

    public static RefreshLoadingManager getInstance() {
        if (instance == null) {
            synchronized (RefreshLoadingManager.class) {
                if (instance == null) {
                    instance = new RefreshLoadingManager();
                }
            }
        }
        return instance;
    }

    public void setRefreshHeaderListener(RefreshLoadingListener listener) {
        this.refreshHeaderListener = listener;
    }

    public void setLoadingFooterListener(RefreshLoadingListener listener) {
        this.loadingFooterListener = listener;
    }

    /**
     * A new header for the activity, or null when no maker is set.
     */
    public Object getRefreshHeader(Activity activity) {
        return refreshHeaderListener == null ? null : refreshHeaderListener.getHeaderFooter(activity);
    }

    /**
     * A new footer for the activity, or null when no maker is set.
     */
    public Object getLoadingFooter(Activity activity) {
        return loadingFooterListener == null ? null : loadingFooterListener.getHeaderFooter(activity);
    }
}
