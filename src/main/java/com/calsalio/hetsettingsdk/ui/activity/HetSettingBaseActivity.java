/*
 * Base for the settings screens. It locks them to portrait, binds the shared top bar, and offers a
 * confirm dialog, a loading indicator and a click-time guard. Subclasses call super.initView first
 * so that context and topBar are set before the helpers run. Each top bar helper does nothing when
 * the layout has no common_top_bar view. The confirm and progress dialogs are created on first use
 * and reused, and the progress dialog is dismissed in onDestroy.
 */
package com.calsalio.hetsettingsdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class HetSettingBaseActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> implements View.OnClickListener {
    public Context context;
    public CommonDialog commonDialog;

    public CommonProgressDialog commonProgressDialog;

    /**
     * 返回按钮、提交按钮双击
     */
    private long previousClickTime = 0;
    private long lastClickTime = 0;
    private CommonTopBar topBar;
    private BaseDialog loadingDialog;
    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, ahead of anything the base class sets up.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // context is assigned only here. showConfirmDialog and showLoading use it, so subclasses
        // call super.initView before those.
        context = this;
        topBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    protected void setupTopBar() {
        if (topBar != null) {
            topBar.setUpNavigateMode();
        }
    }

    protected void setTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }

    protected void hideLeftRedDot() {
        if (topBar != null) {
            topBar.setLeftRedDot(false);
        }
    }

    protected void addRightText(String text, View.OnClickListener listener) {
        if (topBar != null) {
            topBar.setRightText(text, listener);
        }
    }

    protected void addRightIcon(int resId, View.OnClickListener listener) {
        if (topBar != null) {
            topBar.setRightImage(resId, listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Records each click time and returns early if the previous click was under 1000 ms
        // before. previousClickTime is updated on both paths, so each click is measured from the
        // one just before it: clicks at 0, 600 and 1500 ms give gaps of 600 and 900, and both
        // later clicks fall inside the window. The very first click is compared with 0 and always
        // passes.
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - previousClickTime < 1000) {
            previousClickTime = lastClickTime;
            return;
        }
        previousClickTime = lastClickTime;
    }

    public void showConfirmDialog(String title, String msg, String confirmString, BaseAbstractDialog.CommonDialogCallBack commonDialogCallBack) {
        // One dialog is reused and every field is set again on each call, so a second call
        // replaces the first call's callback.
        if (commonDialog == null) {
            commonDialog = new CommonDialog(context);
        }
        commonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        commonDialog.setHint(confirmString);
        commonDialog.setTitle(title);
        commonDialog.setMessage(msg);
        commonDialog.setMessageGravity(1);
        commonDialog.setCallBack(commonDialogCallBack);
        commonDialog.show();
    }

    public void dismissConfirmDialog() {
        // Dropping the reference lets the next showConfirmDialog build a new dialog. While the
        // activity is finishing, the dialog is left as it is.
        if (commonDialog != null && !isFinishing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    public void showLoading(String str) {
        // A registered custom loading listener takes precedence. hideLoading picks its branch the
        // same way, so the registration must not change between show and hide.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            loadingDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getLoadingListener().showLoading((Activity) context, str);
        } else {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
            }
            progressDialog.showWithMessage(str);
        }
    }


    public void hideLoading() {
        // Takes the same branch as showLoading and hands the listener the dialog it returned then.
        if (CommonCusLoadingManager.getInstance().getLoadingListener() != null) {
            CommonCusLoadingManager.getInstance().getLoadingListener().hideLoading(loadingDialog);
        } else {
            // The progress dialog is kept after dismissal and reused by the next showLoading.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed and dropped before super.onDestroy runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public void startActivityClearTop(Class<?> clz) {
        Intent intent = new Intent(this, clz);
        // With CLEAR_TOP, if the target is already in the task, the activities above it are
        // closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void showTimeoutAndFinish() {
        CommonToast.showToast(this, getString(R.string.common_setting_request_timeout));
        finish();

    }

}
