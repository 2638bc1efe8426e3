package com.calsalio.hisap.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.ui.sdk.CommonLoadingListener;

/**
 * A process-wide single instance that holds at most one dialog at a time.
 */
public class CusCommonLoading implements CommonLoadingListener<CHomeLoading> {
    private static CusCommonLoading INSTANCE;
    private CHomeLoading dialog;

    private CusCommonLoading() {

    }

    public static CusCommonLoading getInstance() {
        synchronized (CusCommonLoading.class) {
            if (INSTANCE == null) {
                INSTANCE = new CusCommonLoading();
            }
        }
        return INSTANCE;
    }


    @Override
    public CHomeLoading showLoading(Activity context, String msg) {
        // The dialog built for an Activity is reused for it until hideLoading clears it; another
        // Activity gets a dialog of its own. A finishing Activity gets the dialog back without it
        // being shown.
        if (dialog == null || dialog.getOwnerActivity() != context) {
            dialog = new CHomeLoading(context);
            dialog.setOwnerActivity(context);
        }
        if (!context.isFinishing())
            dialog.show();
        return dialog;
    }

    @Override
    public void hideLoading(CHomeLoading loading) {
        // The argument is ignored; the held dialog is dismissed instead.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
