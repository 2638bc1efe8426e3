/*
 * Shared ProgressDialog helper: show replaces any dialog it is tracking, and hide dismisses it.
 */
package com.calsalio.basic.dlg;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;

/**
 * 请求时的加载框
 */
public class HetProgressDlg implements NetworkLoadingListener<ProgressDialog> {
    private static HetProgressDlg progressDlg;
    /**
     * The one dialog opened by show; it is null after hide.
     */
    private ProgressDialog dialog;

    public static synchronized HetProgressDlg getProgressDlg() {
        if (progressDlg == null) {
            progressDlg = new HetProgressDlg();
        }
        return progressDlg;
    }

    public void show(Activity activity, String msg) {
        // Hiding first keeps at most one tracked dialog, so the earlier one is not left on screen.
        hide();
        dialog = showLoading(activity, msg);
    }

    public void hide() {
        if (dialog != null) {
            hideLoading(dialog);
            dialog = null;
        }
    }

    @Override
    public ProgressDialog showLoading(Activity activity, String tip) {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(tip);
        progress.setCanceledOnTouchOutside(false);
        // A finishing activity gets a dialog that is never shown; it is still returned, and
        // hideLoading skips it because isShowing is false.
        if (!activity.isFinishing()) {
            progress.show();
        }
        return progress;
    }

    @Override
    public void hideLoading(ProgressDialog loading) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
