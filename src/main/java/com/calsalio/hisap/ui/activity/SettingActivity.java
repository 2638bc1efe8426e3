/*
 * Builds the settings screen: account-safety and about entries plus a logout button, with the
 * account entry and the button hidden when no user is logged in. Tapping logout opens a
 * confirmation dialog, and confirming it detaches push, sends an unbind request and calls
 * LoginApi.logout. The outcome arrives through named RxManage events, which close the dialog and
 * then either finish the screen or show a network-failure tip.
 */
package com.calsalio.hisap.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.JPushApi;
import com.calsalio.hisap.manager.JPushManager;
import com.calsalio.ui.sdk.ItemView;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    private ItemView accountItem, aboutItem;
    private Button logoutButton;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(SettingActivity.this, R.layout.activity_setting, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.setting));
        accountItem = (ItemView) mView.findViewById(R.id.itemview_account);
        aboutItem = (ItemView) mView.findViewById(R.id.itemview_about);
        logoutButton = (Button) mView.findViewById(R.id.btn_logout);

        // Logged-out users see neither the account-safety entry nor logout; the about entry stays
        // visible in both cases.
        if (!TokenManager.getInstance().isLogin()) {
            accountItem.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }
        // Handlers are registered by event name on the RxManage singleton. Success closes the
        // dialog and the screen, while failure closes the dialog and shows the tip so the user can
        // try again.
        RxManage.getInstance().on("logout_success", o -> onLogoutSuccess(o));
        RxManage.getInstance().on("logout_fail", o -> onLogoutFailed(o));
    }

    private void onLogoutSuccess(Object o) {
        dismissDialog();
        finish();
    }

    private void onLogoutFailed(Object o) {
        dismissDialog();
        tips(getString(R.string.logout_fail_pls_check_network_status));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        logoutButton.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemview_account://账号安全
                HetAccountSafeActivity.start(this);
                break;
            case R.id.itemview_about:
                toActivity(AboutActivity.class);
                break;
            case R.id.btn_logout:
                showLogoutConfirm();
                break;
        }
    }

    /**
     * Kept so that dismissDialog can close it when a logout event arrives. The cancel button has a
     * null listener, so it only closes the dialog.
     */
    private AlertDialog confirmDialog;

    private void showLogoutConfirm() {
        confirmDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_logout)).setPositiveButton(getString(R.string.logout_sure), (dialog, which) -> onLogoutConfirmed(dialog, which)).setNegativeButton(getString(R.string.logout_cancel), null).show();
    }

    /**
     * Push is detached and unbound before LoginApi.logout is called. The unbind request is not
     * awaited.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        performLogout();
        LoginApi.logout(this);
    }

    @Override
    public void dismissDialog() {
        // Skipped once the activity is finishing; clearing the field makes any later call a no-op.
        if (confirmDialog != null && !isFinishing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void performLogout() {
        // Push is detached locally first. The unbind response is passed to handleApiResult, which
        // has an empty body, and a failure only prints its stack trace.
        JPushManager.getInstance(this).onLogout();
        JPushApi.getInstance().unbindPush().subscribe(o -> {
            handleApiResult(o);
        }, throwable -> {
            logError(throwable);
        });
    }

    private static void handleApiResult(ApiResult result) {
    }

    private static void logError(Throwable e) {
        e.printStackTrace();
    }
}
