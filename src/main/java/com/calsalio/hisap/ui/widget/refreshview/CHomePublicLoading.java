/*
 * Process-wide loading helper that keeps at most one CHomeLoading, tied to the activity it was
 * made for. showLoading reuses that dialog for the same activity and builds a new one when the
 * activity changes. hideLoading dismisses the held dialog and clears both fields so the next call
 * starts fresh.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;

/**
 * 数据加载的时候的加载条
 */
public class CHomePublicLoading implements NetworkLoadingListener<CHomeLoading> {

    private static CHomePublicLoading progressDlg;
    private CHomeLoading dialog;
    private Activity owner;

    public static CHomePublicLoading getProgressDlg() {
        if (progressDlg == null) {
            synchronized (CHomePublicLoading.class) {
                if (progressDlg == null) {
                    progressDlg = new CHomePublicLoading();
                }
            }
        }
        return progressDlg;
    }

    @Override
    public CHomeLoading showLoading(Activity activity, String tip) {

        // A dialog belongs to one activity's window, so a different activity gets its own dialog.
        if (dialog == null || owner != activity) {
            // The old dialog is closed, which also drops its queued show; one still showing on a
            // finishing activity is left to go with its window.
            if (dialog != null && (!dialog.isShowing() || !owner.isFinishing())) {
                dialog.dismiss();
            }
            dialog = new CHomeLoading(activity);
            owner = activity;
        }

        // No show is queued for a finishing activity, whose window could not host the dialog.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    @Override
    public void hideLoading(CHomeLoading loading) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            owner = null;
        }
    }
}
