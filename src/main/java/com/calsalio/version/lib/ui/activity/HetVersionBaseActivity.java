/*
 * Base for the version screens. onCreate fixes portrait orientation, inflates getLayoutId(),
 * registers with ActivityManager and binds ButterKnife, and only then calls initViews, so
 * subclasses can use context and rxManage there. It offers one reusable message dialog and a
 * loading indicator that goes through CommonCusLoadingManager's listener when one is set, or else
 * a CommonProgressDialog. onDestroy dismisses the progress dialog, clears RxManage and unbinds
 * views.
 */
package com.calsalio.version.lib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class HetVersionBaseActivity extends HetBaseActivity {

    public RxManage rxManage;//rxBus 用来退订事件

    public Context context;
    private CommonDialog dialog;
    private CommonProgressDialog progressDialog;//加载进度
    private BaseDialog loadingDialog;

    public HetVersionBaseActivity() {

    }

    @Override
    protected void onCreate(Bundle baseBundle) {
        // requestWindowFeature must come before setContentView; Android rejects it once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(baseBundle);
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        ActivityManager.getInstance().addActivity(this);
        rxManage = RxManage.getInstance();
        ButterKnife.bind(this);
        context = HetVersionBaseActivity.this;
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    protected void finishSelf() {
        ActivityManager.getInstance().finishActivity(this);
    }

    /**
     * 显示dialog
     *
     * @param title
     * @param msg
     * @param hint
     * @param callBack
     */
    public void showDialog(String title, String msg, String hint, BaseAbstractDialog.CommonDialogCallBack callBack) {
        // Created once and reused; each call overwrites the texts and the callback.
        if (dialog == null) {
            dialog = new CommonDialog(context);
        }
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setHint(hint);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCallBack(callBack);
        dialog.show();
    }

    /**
     * 隐藏dialog
     */
    public void dismissDialog() {
        if (dialog != null) {
            if (!isFinishing()) {
                dialog.dismiss();
                // Cleared after dismiss, so the next showDialog builds a new dialog.
                dialog = null;
            }
        }
    }

    public void showLoading4(String msg) {
        // showLoading4 and hideLoading4 must see the same listener setting, because hide only
        // closes what the matching branch opened.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            // context is this activity, set in onCreate, so the cast holds.
            loadingDialog=(BaseDialog)CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity)context,msg);
        }else{
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
            }
            progressDialog.showWithMessage(msg);
        }
    }

    public void hideLoading4() {
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(loadingDialog);
        }else{
            if (progressDialog != null) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
        // Drops registrations made through RxManage, such as the update screen's download-event
        // handler.
        rxManage.clear();
        ButterKnife.unbind(this);
    }
}
