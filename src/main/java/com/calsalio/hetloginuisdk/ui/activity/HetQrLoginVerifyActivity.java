/*
 * Asks the user to confirm a QR login that HetQrLoginActivity has scanned. The uuid arrives in the
 * launch Bundle. Pressing confirm sends the uuid with the current access token, while cancel just
 * closes the screen. Without a stored token, the user is sent to the login screen instead.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.hetloginbizsdk.api.qrcode.QrLoginApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;

import rx.functions.Action1;

public class HetQrLoginVerifyActivity extends GeneralBaseActivity {

    private Button confirmButton;
    private TextView cancelView;
    private String uuid;

    /**
     * 启动
     */
    public static void start(@NonNull Activity activity, @NonNull Bundle bundle) {
        AppTools.startForwardActivity(activity, HetQrLoginVerifyActivity.class, bundle, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_verify_login;
    }

    @Override
    public void initView() {
        super.initView();

        setTopBarTitle(getString(R.string.het_qr_scan_login_verify));
        initTopBar();

        confirmButton = ((Button) findViewById(R.id.btn_qr_login));
        cancelView = ((TextView) findViewById(R.id.tv_qr_login_cancle));

        setClickListeners(confirmButton, cancelView);
    }

    @Override
    public void initData() {
        super.initData();

        // Requires the extras passed through start(); for an Intent without extras, getExtras()
        // returns null and this line throws.
        uuid = getIntent().getExtras().getString("uuid");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_qr_login) {
            confirmLogin();

        } else if (v.getId() == R.id.tv_qr_login_cancle) {
            finish();

        }
    }

    /**
     * 确认登录
     */
    private void confirmLogin() {

        // Checks for both a missing auth model and a blank token before reading the token, so the
        // confirm request is only sent with a non-blank token.
        if (TokenManager.getInstance().getAuthModel() == null
                || StringUtils.isBlank(TokenManager.getInstance().getAuthModel().getAccessToken())) {
            HetLoginActivity.start(this, HetLoginActivity.LaunchMode.NORMAL, null, 0);
            finish();
        }else{
            String mAccessToken = TokenManager.getInstance().getAuthModel().getAccessToken();
            new QrLoginApi(this).loginByQrCode(getString(R.string.het_qr_scan_login_loding), uuid, mAccessToken)
                    .subscribe(new Action1<Object>() {
						@Override
						public void call(Object t) {
							onVerifyResult((ApiResult) t);
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable t) {
							onVerifyError(t);
						}
					});
        }

    }

    /**
     * Closes only on an ok result, with a success toast. A non-ok result leaves the screen open
     * with the confirm button still usable.
     */
    private void onVerifyResult(ApiResult result) {
        if (result.isOk()) {
            ToastUtil.showShortToast(this, getString(R.string.het_qr_scan_login_verify_success));
            finish();
        }
    }

    /**
     * Errors keep the screen open and show the throwable's message.
     */
    private void onVerifyError(Throwable t) {
        ToastUtil.showShortToast(this, t.getMessage());
    }


}
