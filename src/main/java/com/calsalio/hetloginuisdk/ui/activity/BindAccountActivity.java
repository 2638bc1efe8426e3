/*
 * Screen for binding a new phone number (bindType 7) or email (bindType 8), or for replacing an
 * existing one, chosen by an int extra. A stored "is_bind_before" flag picks one of two flows.
 * Without the flag, Next asks the presenter for a code, and showBindSuccess then opens
 * SetPwdActivity. With the flag, a code field is shown and Next sends the account, a stored
 * password hash and the code, and showBindSuccess starts a 60-second resend countdown. That
 * countdown runs on a single-thread scheduler, posts its UI updates to the main thread, and uses
 * codeSent to block repeated send-code taps.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindApi;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.AccountBindPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BindAccountActivity extends BaseHetLoginSDKActivity<AccountBindPresenter, AccountBindApi> implements AccountBindContract.IAccountBindView {
    private TextView titleView;
    private LinearLayout verifyCodeLayout;
    private TextView tipsView;
    private TextView sendCodeView;
    private CommonEditText accountInput;
    private CommonEditText verifyCodeInput;
    private Button nextButton;
    private TextView phoneHeader;
    /**
     * Latest text of the account field. The watcher, sendVerifyCode and submitBind refresh it, and
     * showCodeSent and showBindSuccess read it.
     */
    private String account;

    /**
     * Read once in initView. It sets whether the code field shows, whether initData creates the
     * scheduler, and which branch submitBind and showBindSuccess take.
     */
    private boolean bindBefore;

    public static final String TAG = BindAccountActivity.class.getSimpleName();

    /**
     * bindType travels under the TAG key. This screen handles only 7 (phone) and 8 (email) fully.
     */
    public static void start(Context context, int bindType) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(TAG, bindType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bindaccount;
    }

    @Override
    public void initView() {
        super.initView();
        initTopBar();
        this.titleView = (TextView) findViewById(R.id.tv_title_name);
        this.phoneHeader = (TextView) findViewById(R.id.tv_phone_header);
        this.accountInput = (CommonEditText) findViewById(R.id.et_bind_account);
        this.verifyCodeInput = (CommonEditText) findViewById(R.id.et_very_code);
        this.sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        this.nextButton = (Button) findViewById(R.id.btn_next);
        this.verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_very_code);
        this.tipsView = (TextView) findViewById(R.id.tv_bind_tips);

        setClickListeners(nextButton, sendCodeView);

        // Both the code field and the tips follow this flag; the isSetPwd check further down can
        // hide the tips again.
        bindBefore = SharePreferencesUtil.getBoolean(mContext, "is_bind_before");
        if (bindBefore) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 7, so an intent without it opens phone binding. Any
            // value other than 7 or 8 leaves the texts and input type from the layout untouched.
            bindType = intent.getIntExtra(TAG, 7);
            if (bindType == 7) {
                // This flag separates changing a bound phone from binding the first one. Only the
                // change branch relabels the Next button.
                if (SharePreferencesUtil.getBoolean(mContext, "is_bind_mobile")) {//改绑手机
                    titleView.setText(getString(R.string.login_static_change_phone));
                    tipsView.setText(getString(R.string.login_static_newphone_enable));
                    accountInput.setHint(R.string.login_static_input_newphone);
                    nextButton.setText(R.string.login_common_update_email_or_phone);
                } else {//绑定手机
                    titleView.setText(getString(R.string.login_static_input_phone));
                    tipsView.setText(getString(R.string.login_static_bindphone_enable));
                    accountInput.setHint(R.string.login_static_input_bindphone);
                }
                phoneHeader.setVisibility(View.VISIBLE);
                accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                // State 0 greys out the send-code label, and the message sets its first text.
                setSendCodeState(0, getResources().getString(R.string.login_func_send_to_phone));

            } else if (bindType == 8) {

                if (SharePreferencesUtil.getBoolean(mContext, "is_bind_email")) {//改绑邮箱
                    titleView.setText(getString(R.string.login_title_change_email));
                    tipsView.setText(getString(R.string.login_static_newemail_enable));
                    accountInput.setHint(R.string.login_static_input_newemail);
                    nextButton.setText(R.string.login_common_update_email_or_phone);
                } else {//绑定邮箱
                    titleView.setText(getString(R.string.login_title_bind_email));
                    tipsView.setText(getString(R.string.login_static_bindemail_enable));
                    accountInput.setHint(R.string.login_static_input_bindemail);
                }
                phoneHeader.setVisibility(View.GONE);
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                setSendCodeState(0, getResources().getString(R.string.login_func_send_to_email));
            }
        }


        HetUserInfoBean hetUserInfoBean = HetUserManager.getInstance().getUserInfo();
        if (hetUserInfoBean != null) {
            // An isSetPwd of "0" hides the tips with INVISIBLE, which keeps their space in the
            // layout and overrides the VISIBLE set above.
            if ("0".equals(hetUserInfoBean.getIsSetPwd())) {
                tipsView.setVisibility(View.INVISIBLE);
            }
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
                // Runs on every edit. Passing an empty message only recolours the label, so a
                // running countdown keeps its text but can change colour.
                account = accountInput.getText().toString();
                // bindType 4, 2 and 8 validate as email. Every other type, 7 included, validates
                // as a phone number.
                if (bindType == 4 || bindType == 2 || bindType == 8) {
                    if (HetLoginSDKStringUtils.isEmail(String.valueOf(BindAccountActivity.this.account))) {
                        setSendCodeState(1, "");
                    } else {
                        setSendCodeState(0, "");
                    }
                } else {
                    if (HetLoginSDKStringUtils.isPhoneNumber(String.valueOf(BindAccountActivity.this.account))) {
                        setSendCodeState(1, "");
                    } else {
                        setSendCodeState(0, "");
                    }

                }
            }
        });
    }

    /**
     * Set from the intent in initView and read by every validation and callback branch.
     */
    private int bindType;
    /**
     * Exists only when bindBefore is true, so startCountDown does nothing otherwise.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> countDownFuture;


    /**
     * showBindSuccess resets this to 60, and each scheduler tick lowers it by one.
     */
    private int countdownSeconds = 60;
    /**
     * The first countdown tick sets it true and enableResend sets it false on the UI thread. While
     * it is true, taps on the send-code label are ignored.
     */
    private boolean codeSent;

    @Override
    public void initData() {
        // The null check keeps a repeated initData call from creating a second thread pool.
        if (bindBefore && scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
    }

    @Override
    protected void initTopBar() {
        if (topBar != null) {
            topBar.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            topBar.setTitle("");
            topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The future is cancelled first so that no further tick posts to the destroyed UI.
        // shutdownNow then stops the scheduler thread.
        try {
            if (countDownFuture != null) {
                if (!countDownFuture.isCancelled()) {
                    countDownFuture.cancel(true);
                }
            }
        } catch (final Exception e) {
            Logc.e(TAG, e.getMessage());
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_send_code) {
            // ignored while the countdown is running
            if (!codeSent) {
                sendVerifyCode();
            }
        } else if (i == R.id.btn_next) {
            submitBind();
        }
    }

    /**
     * Reads the field as typed, without the trim that submitBind applies.
     */
    private void sendVerifyCode() {
        account = accountInput.getText().toString();
        // An empty account with a bindType other than 7 or 8 returns without any toast.
        if (TextUtils.isEmpty(account)) {
            if (bindType == 7) {
                CommonToast.showToast((mContext), getResources().getString(R.string.login_phone_nonnull));
            } else if (bindType == 8) {
                CommonToast.showToast((mContext), getResources().getString(R.string.login_email_nonnull));
            }
            return;
        } else {
            // Each format check applies only to its own bindType. For any other type the account
            // goes to the presenter unchecked.
            if (!HetLoginSDKStringUtils.isPhoneNumber(account) && bindType == 7) {
                CommonToast.showToast((mContext), getResources().getString(R.string.login_phone_format_error));
            } else if (!HetLoginSDKStringUtils.isEmail(account) && bindType == 8) {
                CommonToast.showToast((mContext), getResources().getString(R.string.login_email_format_error));
            } else {
                // The first argument is always an empty string here.
                mPresenter.requestBindCode("", account);
            }
        }
    }

    /**
     * Validates the trimmed account, then either requests a code or submits the bind, depending on
     * bindBefore.
     */
    private void submitBind() {
        account = accountInput.getText().toString().trim();
        String code = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            // The toast reuses the hint that initView set for the current bindType and flow.
            CommonToast.showToast(this, accountInput.getHint().toString());
            return;
        } else {
            if (bindType == 7) {
                if (!HetLoginSDKStringUtils.isPhoneNumber(account)) {
                    CommonToast.showToast(this, getResources().getString(R.string.login_phone_format_error));
                    return;
                }
            } else if (bindType == 8) {
                if (!HetLoginSDKStringUtils.isEmail(account)) {
                    CommonToast.showToast(this, getResources().getString(R.string.login_email_format_error));
                    return;
                }
            }

            // Without bindBefore, Next sends the same code request as the send-code label. With
            // it, a non-empty code is required, and the stored "bind_pwd_md5" value goes to the
            // presenter together with it.
            if (!bindBefore) {
                mPresenter.requestBindCode("", account);
            } else {
                if (TextUtils.isEmpty(code)) {
                    CommonToast.showToast((mContext), getResources().getString(R.string.login_verycode_nonnull));
                } else {
                    mPresenter.bindAccount("", account, SharePreferencesUtil.getString(mContext, "bind_pwd_md5"), code);
                }
            }
        }
    }

    /**
     * Passes the current account and bindType to SetPwdActivity. In the bindBefore flow it
     * restarts the countdown from 60.
     */
    @Override
    public void showBindSuccess(String message) {
        if (!bindBefore) {
            SetPwdActivity.launch(mContext, account, null, bindType);
        } else {
            //调用定时器
            countdownSeconds = 60;

            startCountDown();
        }
    }

    /**
     * For bindType 7 or 8 this writes the account into the cached user info as phone or email,
     * stores it as "loginAccount", saves the user info and opens HetAccountSafeActivity.
     */
    @Override
    public void showCodeSent(String message) {
        tips(getResources().getString(R.string.login_opreate_success));
        HetUserInfoBean hetUserInfoBean = HetUserManager.getInstance().getUserInfo();
        if (bindType == 7) {
            hetUserInfoBean.setPhone(account);
        } else if (bindType == 8) {
            hetUserInfoBean.setEmail(account);
        }
        SharePreferencesUtil.putString(mContext, "loginAccount", account);
        HetUserManager.getInstance().saveUserInfo(hetUserInfoBean);

        if (bindType == 7 || bindType == 8) {
            HetAccountSafeActivity.start(this);
        }
    }

    /**
     * Two server codes get local texts; any other code shows msg as received.
     */
    @Override
    public void showError(int code, String msg) {
        if (code == 100021000) {
            if (bindType == 7) {
                msg = getString(R.string.login_error_code_100021000).replace("**", getString(R.string.login_func_mobile)).replace("##", accountInput.getText().toString());
            } else if (bindType == 8) {
                msg = getString(R.string.login_error_code_100021000).replace("**", getString(R.string.login_func_email)).replace("##", accountInput.getText().toString());
            }
        } else if (code == 100021304) {
            msg = getString(R.string.login_error_code_100021304);
        }
        tips(msg);
    }

    /**
     * State 1 uses the active colour and state 0 the unusable colour. Any other state, such as the
     * 2 used by the countdown, keeps the current colour. An empty message leaves the text
     * unchanged.
     */
    private void setSendCodeState(int state, String message) {
        if (state == 1) {
            sendCodeView.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));
        } else if (state == 0) {
            sendCodeView.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));
        }
        if (!TextUtils.isEmpty(message)) {
            sendCodeView.setText(message);
        }
    }

    /**
     * Cancels any earlier future so that two countdowns never tick at once. The zero initial delay
     * makes the first tick run straight away and lower 60 to 59.
     */
    private void startCountDown() {
        if (scheduler != null) {
            if (countDownFuture != null) {
                countDownFuture.cancel(true);
            }
            countDownFuture = scheduler.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs on the scheduler thread and posts every view change through runOnUiThread. Starting
     * from 60, the ticks show 59 down to 0 over about 60 seconds. The next tick finds 0,
     * re-enables resend and cancels its own future.
     */
    class CountDownTimeRunnable implements Runnable {

        @Override
        public void run() {
            codeSent = true;
            if (countdownSeconds > 0) {
                countdownSeconds--;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResendCountdown();
                    }

                });
            } else if (countdownSeconds == 0) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableResend();
                    }
                });
                // Cancelling its own future from inside run stops further ticks. Any exception is
                // only logged.
                try {
                    countDownFuture.cancel(true);
                } catch (Exception e) {
                    Logc.e(TAG, e.toString());
                }
            }
        }

        final void showResendCountdown() {
            // Replaces the "XX" placeholder with the seconds left at the moment the posted
            // runnable runs.
            String countdownMessage = getString(R.string.login_already_sent).replace("XX", String.valueOf(countdownSeconds));
            setSendCodeState(2, countdownMessage);
        }

        /**
         * Clearing codeSent is what lets the next tap on the send-code label reach sendVerifyCode
         * again.
         */
        final void enableResend() {
            codeSent = false;
            setSendCodeState(2, getResources().getString(R.string.login_func_resend));
        }
    }
}
