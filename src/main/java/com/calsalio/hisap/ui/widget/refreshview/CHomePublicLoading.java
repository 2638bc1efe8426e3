package com.calsalio.hisap.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;

/**
 * 数据加载的时候的加载条
 */
public class CHomePublicLoading implements NetworkLoadingListener<CHomeLoading> {

    private static CHomePublicLoading progressDlg;
    private CHomeLoading dialog;

    /**
     * Double-checked creation; all callers share one instance and so one current dialog.
     */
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

        if (dialog == null) {
            dialog = new CHomeLoading(activity);
        }

        // Skips showing a window for an activity that is already finishing, but still returns the
        // dialog.
        if (!activity.isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    @Override
    public void hideLoading(CHomeLoading loading) {
        // Dismisses the held dialog whatever is passed in; clearing it makes the next showLoading
        // build a new one for that caller's activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
