/*
 * Runs one of four account flows chosen by an integer mode: 1 registers by phone, 2 registers by
 * email, 3 recovers a password by phone and 4 recovers it by email. initData reads the mode from
 * the "index" extra and sets the title, hints, input type and labels to match. The send-code tap
 * validates the account and asks the presenter for a code; the showMessage callback then starts a
 * 60-second countdown. The countdown runs on a single-thread scheduler and posts label updates to
 * the UI thread. The next tap validates the account and code and asks the presenter to check them.
 * The presenter answers through showCode, which opens SetPwdActivity, or showError, which maps
 * server codes to messages. The mode, account, remainingSeconds and codeSending are the state
 * these paths share.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdApi;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdContract;
import com.calsalio.hetloginbizsdk.presenter.RegisterFindPwdPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserWebViewActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：注册、找回密码UI，账号（手机和邮箱）为用户名
 */
public class HetRegisterFindPwdActivity extends BaseHetLoginSDKActivity<RegisterFindPwdPresenter, RegisterFindPwdApi> implements RegisterFindPwdContract.IRegisterFindPwdView {

    /**
     * Log tag passed to Logc when cancelling the countdown in onDestroy fails.
     */
    public static final String TAG = HetRegisterFindPwdActivity.class.getSimpleName();
    private TextView titleView;
    private TextView emailSwitchView;
    private TextView phoneHeaderView;
    private CheckBox userGuideCheckBox;
    private CommonEditText accountInput;
    private CommonEditText verifyCodeInput;
    private TextView serverNoticeView;
    private TextView sendCodeView;
    private Button nextButton;
    private LinearLayout registerAgreementLayout;

    /**
     * Flow mode 1 to 4. It stays 1 when the intent has no extras. If extras exist without "index",
     * Bundle.getInt gives 0, and none of the mode branches in initData apply.
     */
    private int registerType = 1;
    /**
     * Seconds left before a new code may be requested. showMessage resets it to 60, and each tick
     * of CountDownTimeRunnable lowers it by one.
     */
    private int remainingSeconds = 60;
    /**
     * Single-thread scheduler created once in initData and shut down in onDestroy.
     */
    private ScheduledExecutorService countDownExecutor;
    /**
     * Handle of the running once-per-second tick. startCountDown replaces it, and the runnable
     * cancels it when the count reaches zero.
     */
    private ScheduledFuture<?> countDownFuture;
    /**
     * Set by every countdown tick and cleared only in showResendButton. While it is true, onClick
     * ignores taps on the send-code label.
     */
    private boolean codeSending;
    /**
     * Last text read from the account field. showCode hands it to SetPwdActivity, and showError
     * puts it into the "already registered" message.
     */
    private String account;

    /**
     * Puts the mode under "index", the key initData reads. onClick reuses it to swap between the
     * phone and email versions of the same flow.
     */
    public static void startActivity(Context context, int index) {
        Intent intent = new Intent(context, HetRegisterFindPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_find_pwd;
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TextView) findViewById(R.id.tv_title_name);
        emailSwitchView = (TextView) findViewById(R.id.tv_reg_email);
        phoneHeaderView = (TextView) findViewById(R.id.tv_phone_header);
        userGuideCheckBox = (CheckBox) findViewById(R.id.cb_user_guide);
        accountInput = (CommonEditText) findViewById(R.id.et_register_account);
        verifyCodeInput = (CommonEditText) findViewById(R.id.et_very_code);
        serverNoticeView = (TextView) findViewById(R.id.tvRegisterServerNoty);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        nextButton = (Button) findViewById(R.id.btn_next);
        registerAgreementLayout = (LinearLayout) findViewById(R.id.ll_register_cb);

        // These are the four views whose ids onClick dispatches on.
        setClickListeners(emailSwitchView, serverNoticeView, nextButton, sendCodeView);
    }

    @Override
    public void initData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            registerType = getIntent().getExtras().getInt("index");
        }
        // The email switch is visible only when both flags are true. Every other combination makes
        // it INVISIBLE, which keeps its space in the layout.
        boolean userPhone = SharePreferencesUtil.getBoolean(mContext, "userPhone");
        boolean userEmail = SharePreferencesUtil.getBoolean(mContext, "userEmail");

        // 手机、邮箱开关
        if (userPhone && userEmail) {
            emailSwitchView.setVisibility(View.VISIBLE);
        } else if (userPhone) {
            // 手机
            emailSwitchView.setVisibility(View.INVISIBLE);
        } else if (userEmail) {
            // 邮箱
            emailSwitchView.setVisibility(View.INVISIBLE);
        } else {
            emailSwitchView.setVisibility(View.INVISIBLE);
        }

        setupTopBar();

        // 注册手机号
        if (registerType == 1) {
            // Phone registration shows the phone prefix and the agreement row. The send label
            // starts in the unusable color until a valid number is typed.
            titleView.setText(getResources().getString(R.string.login_title_reg_phone));
            accountInput.setHint(getResources().getString(R.string.login_input_phone));
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            emailSwitchView.setText(getResources().getString(R.string.login_title_reg_email));
            phoneHeaderView.setVisibility(View.VISIBLE);
            registerAgreementLayout.setVisibility(View.VISIBLE);
            updateSendCodeButton(0, getResources().getString(R.string.login_func_send_to_phone));

            // 注册邮箱
        } else if (registerType == 2) {
            titleView.setText(getResources().getString(R.string.login_title_reg_email));
            accountInput.setHint(getResources().getString(R.string.login_input_email));
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailSwitchView.setText(getResources().getString(R.string.login_title_reg_phone));
            phoneHeaderView.setVisibility(View.GONE);
            registerAgreementLayout.setVisibility(View.VISIBLE);
            updateSendCodeButton(0, getResources().getString(R.string.login_func_send_to_email));

            // 手机找回密码
        } else if (registerType == 3) {
            // The recovery modes hide the agreement row, and submitRegistration skips the checkbox
            // check for modes 3 and 4.
            titleView.setText(getResources().getString(R.string.login_title_to_find_pwd));
            accountInput.setHint(getResources().getString(R.string.login_input_phone));
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            emailSwitchView.setText(getResources().getString(R.string.login_func_find_email));
            phoneHeaderView.setVisibility(View.VISIBLE);
            registerAgreementLayout.setVisibility(View.GONE);
            updateSendCodeButton(0, getResources().getString(R.string.login_func_send_to_phone));

            // 邮箱找回密码
        } else if (registerType == 4) {
            titleView.setText(getResources().getString(R.string.login_title_to_find_pwd));
            accountInput.setHint(getResources().getString(R.string.login_input_email));
            accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailSwitchView.setText(getResources().getString(R.string.login_func_find_phone));
            phoneHeaderView.setVisibility(View.GONE);
            registerAgreementLayout.setVisibility(View.GONE);
            updateSendCodeButton(0, getResources().getString(R.string.login_func_send_to_email));
        }

        // Guarded so a repeated initData does not create a second scheduler.
        if (countDownExecutor == null) {
            countDownExecutor = Executors.newScheduledThreadPool(1);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-reads the field on every edit. Modes 2 and 4 validate as email and the rest
                // as phone. Passing "" changes only the color. For example, a valid number in mode
                // 1 turns the label to the tip color. The color does not block taps, and
                // requestVerifyCode validates again.
                account = accountInput.getText().toString();
                if (registerType == 4 || registerType == 2) {  // 找回邮箱、注册邮箱
                    if (HetLoginSDKStringUtils.isEmail(String.valueOf(account))) {
                        updateSendCodeButton(1, "");
                    } else {
                        updateSendCodeButton(0, "");
                    }
                } else {
                    if (HetLoginSDKStringUtils.isPhoneNumber(String.valueOf(account))) {
                        updateSendCodeButton(1, "");
                    } else {
                        updateSendCodeButton(0, "");
                    }
                }
            }
        });
    }

    /**
     * State 1 applies the tip color and 0 the unusable color. Any other value, such as the 2 the
     * countdown uses, leaves the color as it is. Empty text keeps the current label.
     */
    private void updateSendCodeButton(int state, String text) {
        if (state == 1) {
            sendCodeView.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));
        } else if (state == 0) {
            sendCodeView.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));
        }

        if (!TextUtils.isEmpty(text)) {
            sendCodeView.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the repeating tick, logging any failure, before shutdownNow stops the scheduler
        // thread. This stops posting of countdown updates to this activity after it is destroyed.
        try {
            if (countDownFuture != null && !countDownFuture.isCancelled()) {
                countDownFuture.cancel(true);
            }
        } catch (Exception e) {
            Logc.e(TAG, e);
        }
        if (countDownExecutor != null) {
            countDownExecutor.shutdownNow();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_send_code) {
            // Taps during the countdown are dropped, so a second code cannot be requested until
            // showResendButton runs.
            if (!codeSending)
                requestVerifyCode();
        } else if (id == R.id.tv_reg_email) {
            // Swaps 1 with 2 and 3 with 4, then finishes, so the new instance replaces this screen
            // rather than stacking on it.
            if (registerType == 1) {// 注册手机
                startActivity(this, 2);
            } else if (registerType == 2) {// 注册邮箱
                startActivity(this, 1);
            } else if (registerType == 4) { // 找回邮箱
                startActivity(this, 3);
            } else if (registerType == 3) { // 找回手机
                startActivity(this, 4);
            }
            finish();
        } else if (id == R.id.tvRegisterServerNoty) {
            UserWebViewActivity.start(mContext);
        } else if (id == R.id.btn_next) {
            submitRegistration();
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is toasted. The order is: account
     * empty, phone format for modes 1 and 3, email format for modes 2 and 4, empty code, and the
     * agreement checkbox for registration modes only. On success, the presenter result comes back
     * through showCode or showError.
     */
    private void submitRegistration() {
        account = accountInput.getText().toString();
        String veriCode = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            if (registerType == 1 || registerType == 3) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_input_phone));
            } else if (registerType == 2 || registerType == 4) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_input_email));
            }
        } else if (!HetLoginSDKStringUtils.isPhoneNumber(account) && (registerType == 1 || registerType == 3)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_phone_format_error));
        } else if (!HetLoginSDKStringUtils.isEmail(account) && (registerType == 2 || registerType == 4)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_email_format_error));
        } else if (TextUtils.isEmpty(veriCode)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
        } else if (!userGuideCheckBox.isChecked() && (registerType == 1 || registerType == 2)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_agree_user_rules));
        } else {
            if (registerType == 1 || registerType == 2) {
                mPresenter.checkRegisterVeriCode("", account, veriCode);
            } else if (registerType == 3 || registerType == 4) {
                mPresenter.checkPasswordVeriCode("", account, veriCode);
            }
        }
    }

    /**
     * Runs the same three account checks as submitRegistration but skips the code and agreement
     * checks. Focus moves to the code field before the request is made.
     */
    private void requestVerifyCode() {
        account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            if (registerType == 1 || registerType == 3) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_input_phone));
            } else if (registerType == 2 || registerType == 4) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_input_email));
            }
        } else if (!HetLoginSDKStringUtils.isPhoneNumber(account) && (registerType == 1 || registerType == 3)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_phone_format_error));
        } else if (!HetLoginSDKStringUtils.isEmail(account) && (registerType == 2 || registerType == 4)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_email_format_error));
        } else {
            verifyCodeInput.requestFocus();

            if (registerType == 1 || registerType == 2) {
                mPresenter.sendRegisterVeriCode("", account);
            } else if (registerType == 3 || registerType == 4) {
                mPresenter.sendPasswordVeriCode("", account);
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Handled as a successful send. Resetting to 60 before startCountDown makes each new send
        // restart the full countdown, even if one is still running.
        remainingSeconds = 60;
        startCountDown();
    }

    @Override
    public void showCode(String code) {
        // An empty code is treated as a failed check. Otherwise the account, code and mode go to
        // SetPwdActivity, and this screen closes.
        if (!TextUtils.isEmpty(code)) {
            SetPwdActivity.launch(this, account, code, registerType);
            finish();
        } else {
            showToastMessage(getString(R.string.login_vericode_error));
        }
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        String errorStr;
        // The "already registered" text replaces "**" with the mobile or email label, using mobile
        // for modes 1 and 3, and "##" with the account. With a non-empty account, the login screen
        // opens prefilled and this one finishes. The toast at the end is still shown.
        if (errorCode == 100021000) { // 账户已注册
            if (registerType == 1 || registerType == 3) {
                errorStr = getString(R.string.login_error_code_100021000).replace("**", getString(R.string.login_title_mobile)).replace("##", account);
            } else {
                errorStr = getString(R.string.login_error_code_100021000).replace("**", getString(R.string.login_title_email)).replace("##", account);
            }
            if (!TextUtils.isEmpty(account)) {
                HetLoginActivity.startWithAccount(this, account);
                finish();
            }
        } else if (errorCode == 100021001) {
            // Uses the same "**" substitution as above but without the account.
            if (registerType == 1 || registerType == 3) {
                errorStr = mContext.getString(R.string.login_error_code_100021001).replace("**", getString(R.string.login_title_mobile));
            } else {
                errorStr = mContext.getString(R.string.login_error_code_100021001).replace("**", getString(R.string.login_title_email));
            }
        } else if (errorCode == 100021304) {
            errorStr = getString(R.string.login_error_code_100021304);
        } else if (errorCode == 100021300 || errorCode == 100021301) {
            errorStr = getString(R.string.login_vericode_error);
        } else {
            errorStr = errorMsg;
        }
        showToastMessage(errorStr);
    }

    private void startCountDown() {
        // Cancelling the previous future keeps a single ticker running. A zero initial delay makes
        // the first tick immediate. Trace: from 60, the tick at 0 s shows 59, the tick at 59 s
        // shows 0, and the tick at 60 s shows the resend label and cancels itself.
        if (countDownExecutor != null) {
            if (countDownFuture != null) {
                countDownFuture.cancel(true);
            }
            countDownFuture = countDownExecutor.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs on the scheduler thread. Every view change goes through runOnUiThread because views may
     * only be touched on the UI thread.
     */
    class CountDownTimeRunnable implements Runnable {
        @Override
        public void run() {
            codeSending = true;
            if (remainingSeconds > 0) {
                remainingSeconds--;
                HetRegisterFindPwdActivity.this.runOnUiThread(() -> showCountdownText());
            } else if (remainingSeconds == 0) {
                HetRegisterFindPwdActivity.this.runOnUiThread(() -> showResendButton());
                // The runnable cancels its own future, which stops further ticks. Without this,
                // each later tick would find remainingSeconds at 0 and post showResendButton
                // again.
                try {
                    countDownFuture.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        final void showCountdownText() {
            // Fills the current remainingSeconds into the "XX" slot of the sent message. State 2
            // leaves the label's color unchanged.
            String countdownText = HetRegisterFindPwdActivity.this.getString(R.string.login_already_sent)
                    .replace("XX", String.valueOf(remainingSeconds));
            updateSendCodeButton(2, countdownText);
        }

        final void showResendButton() {
            // This is the only place codeSending is cleared, so send taps work again from here on.
            codeSending = false;
            updateSendCodeButton(2, HetRegisterFindPwdActivity.this.getResources().getString(R.string.login_func_resend));
        }
    }

    protected void setupTopBar() {
        // topBar is null-guarded. The title is blanked, and the back image simply finishes the
        // activity.
        if (topBar != null) {
            topBar.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            topBar.setTitle("");
            topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
