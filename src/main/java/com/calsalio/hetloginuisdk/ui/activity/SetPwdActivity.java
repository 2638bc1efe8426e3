/*
 * Collects a new password for one of several account flows chosen by the integer type passed at
 * launch: registration (1, 2), password reset (3, 4), or binding a phone (7) or an email (8).
 * initData reads the launch extras and a stored "is_bind_before" flag. When binding without that
 * flag, it shows a verification code row and starts a one-second countdown on a single-thread
 * scheduler. submit checks the password and, when needed, the code, then dispatchSubmit makes one
 * presenter call per flow. The results come back through the IPasswordView callbacks, where
 * showPasswordSuccess branches on type again. The countdown task runs off the UI thread, posts its
 * text changes with runOnUiThread, and is stopped in onDestroy.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.MD5;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.password.PasswordApi;
import com.calsalio.hetloginbizsdk.api.password.PasswordContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.PasswordPresenter;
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

/**
 * 设置密码
 */

public class SetPwdActivity extends BaseHetLoginSDKActivity<PasswordPresenter, PasswordApi> implements PasswordContract.IPasswordView {
    public static final String TAG = SetPwdActivity.class.getSimpleName();

    private CommonEditText passwordEdit;
    private CommonEditText verifyCodeEdit;
    private CheckBox       showPasswordBox;

    private Button nextButton;

    private LinearLayout verifyCodeLayout;
    private TextView     sendCodeText;
    private TextView     bindTipsText;

    /**
     * True while a countdown is running. Each tick of CountDownTimeRunnable sets it, and
     * enableResend clears it; onClick ignores taps on the send-code text while it is true.
     */
    private boolean codeSending;
    /**
     * Seconds left before a code can be requested again. Each tick lowers it by one, and
     * showAccountResult resets it to 60 before starting a new countdown.
     */
    private int     countdownSeconds = 60;

    /**
     * Created only in initData for the code-based binding flow, so startCountdown does nothing in
     * the other flows.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> countdownFuture;

    private String account;
    private String random;            //验证码返回随机值
    private int    type;              //校验类型 1、2注册，3、4找回/重置密码，7绑定手机，8绑定邮箱
    private String verifyCode;        //填写的验证码
    private int    selectionPos;      //选择位置

    private boolean isBindBefore;     //手机和邮箱账号在进行绑定之前保存的一个状态


    private TextView passwordText;


    /**
     * The random value is stored under the key "radom", and initData reads it back with the same
     * key, so both places must change together.
     */
    public static void launch(Context context, String account, String random, int type) {
        Bundle extras = new Bundle();
        extras.putString("account", account);
        extras.putString("radom", random);
        extras.putInt("type", type);
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reg_setpassword;
    }

    @Override
    public void initView() {
        super.initView();
        initTopBar();
        passwordEdit = (CommonEditText) findViewById(R.id.et_password);
        verifyCodeEdit = (CommonEditText) findViewById(R.id.et_very_code);
        passwordText = (TextView) findViewById(R.id.tv_title_name);
        showPasswordBox = (CheckBox) findViewById(R.id.cb_showpassword);


        nextButton = (Button) findViewById(R.id.btn_next);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_very_code);
        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        bindTipsText = (TextView) findViewById(R.id.tv_bind_tips);

        setClickListeners(passwordEdit,showPasswordBox, nextButton, sendCodeText);


        //显示密文
        initCheckBoxListener();
    }

    //显示密码
    private void initCheckBoxListener() {
        showPasswordBox.setOnCheckedChangeListener((compoundButton, b) -> {
            togglePasswordVisibility(compoundButton, b);
        });
    }

    /**
     * The cursor position is read before the input type changes and set again afterwards, so
     * switching between hidden and visible text leaves the caret where the user left it.
     */
    private void togglePasswordVisibility(CompoundButton compoundButton, boolean b) {
        selectionPos = passwordEdit.getSelectionStart();
        if (b) {
            //选择状态 显示明文
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            //默认状态显示密码
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEdit.setSelection(selectionPos);

    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            account = extras.getString("account");
            random = extras.getString("radom");
            // When the extra is missing, type falls back to 1, so the screen behaves as a
            // registration.
            type = extras.getInt("type", 1);
        }
        // Registration and reset (1 to 4) get the hint that describes the stricter
        // letter-and-digit rule checked in submit; the binding flows get a plain input hint.
        if (type == 1 || type == 2 || type == 4 || type == 3) {
            passwordEdit.setHint(getString(R.string.login_static_pwd_format_hint));
        } else {
            passwordEdit.setHint(getString(R.string.login_static_input_pwd));
        }

        //绑定之前的判断标识
        isBindBefore = SharePreferencesUtil.getBoolean(mContext, "is_bind_before");

        // Binding a phone or an email without the stored flag needs a code. The code row and tips
        // are shown, and a countdown starts at once on entry, so the send text stays blocked for
        // the first minute.
        if (!isBindBefore && (type == 8 || type == 7)) {
            //绑定邮箱或者电话到个人账号
            verifyCodeLayout.setVisibility(View.VISIBLE);
            bindTipsText.setVisibility(View.VISIBLE);
            if (type == 7) {
                // The tip resource contains the text of login_static_newphone as a placeholder,
                // which is replaced with the account being bound; the email branch below works the
                // same way with login_static_newemail.
                bindTipsText.setText(getResources().getString(R.string.login_static_newphone_enable).replace(getString(R.string.login_static_newphone), account));
                // State 1 sets the usable colour. The countdown that starts just below overwrites
                // this text on its first tick.
                setSendCodeState(1, getResources().getString(R.string.login_func_send_to_phone));
            } else {
                //type=8 绑定邮箱
                bindTipsText.setText(getResources().getString(R.string.login_static_newemail_enable).replace(getString(R.string.login_static_newemail), account));
                setSendCodeState(1, getResources().getString(R.string.login_func_send_to_email));
            }
            if (scheduler == null) {
                //单一线程池
                scheduler = Executors.newScheduledThreadPool(1);
            }

            //倒计时
            startCountdown();

        } else {
            // INVISIBLE keeps the tips' space in the layout, while GONE removes the code row
            // completely.
            verifyCodeLayout.setVisibility(View.GONE);
            bindTipsText.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The future is cancelled with interruption and the scheduler shut down, so no further
            // ticks run or post updates once the screen is destroyed.
            if (countdownFuture != null&&!countdownFuture.isCancelled()) {
                //取消倒计时任务
                countdownFuture.cancel(true);
            }
        } catch (Exception e) {
            Logc.e(TAG, e.getMessage());
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.btn_next) {
            submit();
        } else if (i == R.id.tv_send_code) {
            if (!codeSending) {
                sendVerifyCode();
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(){
        // Checks run in this order: an empty account shows a toast only for types 7 and 8, then
        // the phone format is checked for 7 and the email format for 8. Only an account that
        // passes reaches checkAccountBind, whose success path restarts the countdown through
        // showAccountResult.
        if(TextUtils.isEmpty(account)){
            //账号为空
            if (type == 7) {
                //未填手机号码
                CommonToast.showToast(mContext, getResources().getString(R.string.login_phone_nonnull));
            }else if(type == 8){
                // 未填写邮箱
                CommonToast.showToast(mContext, getResources().getString(R.string.login_email_nonnull));

            }


        }else if(!HetLoginSDKStringUtils.isPhoneNumber(account)&&type == 7){
            //手机格式不正确
            CommonToast.showToast(mContext,
                    getResources().getString(R.string.login_phone_format_error));
        }else if(!HetLoginSDKStringUtils.isEmail(account)&&type == 8){
            //邮箱格式为不正确
            CommonToast.showToast(mContext,
                    getResources().getString(R.string.login_email_format_error));
        }else {
            //检查账号绑定
            mPresenter.checkAccountBind("",account);
        }
    }

    /**
     * 注册
     */
    private void submit() {
        String pwd = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(pwd)) {
            CommonToast.showToast(this, getResources().getString(R.string.login_input_pwd));
            return;
        }
        /*
         1、2 注册 3、4 找回/重置密码 7绑定手机 8绑定邮箱
         */
        if (isBindBefore && (type == 8 || type == 7)) {
            //这里是设置密码，并不是注册，没有那么大的复杂度
            if (!pwd.matches("[a-zA-Z0-9]{6,20}")) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_error_code_100021500));
                return;
            }
        }else {
            //长度6--20
            if (!pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_static_pwd_format));
                return;
            }
        }

        // The code is required only in the code-based binding flow. It is kept in the verifyCode
        // field because dispatchSubmit passes it on from there.
        if (!isBindBefore && (type == 8 || type == 7)) {
            verifyCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                CommonToast.showToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
                return;
            }
        }

        //所有的密码提交到这里做统一处理
        dispatchSubmit(pwd);
    }

    /**
     * 提交服务器统一处理
     */
    private void dispatchSubmit(String pwd) {
        // A type outside 1, 2, 3, 4, 7 and 8 matches no case, so nothing is sent.
        switch (type) {
            case 1:
            case 2:
                //注册 包括了手机注册 和 邮箱注册
                setLoginPassword(pwd);
                break;
            case 3:
            case 4:
                //密码重置
                findPassword(pwd);
                break;
            case 7:
            case 8:
                if (isBindBefore) {
                    //登录过后，绑定
                    setPassword(pwd);
                } else {
                    //带验证码绑定邮箱或者手机
                    setPasswordWithCode(account, pwd, verifyCode);
                }
                break;

        }
    }

    /**
     * 输入验证码 绑定邮箱或者手机
     *
     * @param accountName 现在邮箱或者手机
     * @param bindPwd     密码
     * @param verifyCode  验证码
     */
    private void setPasswordWithCode(final String accountName, final String bindPwd, String verifyCode) {
        mPresenter.bindAccount("", accountName, bindPwd, verifyCode);

    }

    /**
     * 设置初始密码(登录状态下)包括绑定邮箱或者手机
     *
     * @param pwd 密码
     */
    private void setPassword(final String pwd) {
        mPresenter.setAccountPassword("", pwd);
    }

    //找回/重置密码
    private void findPassword(String pwd) {
        mPresenter.resetPassword("", account, pwd, random);
    }

    // 注册 包括 普通注册 手机注册
    private void setLoginPassword(String pwd) {
        mPresenter.registerAccount("", account, pwd, random);
    }


    @Override
    public void showAccountResult(String userid) {
        // Called once the account check succeeds. The counter goes back to 60 and a new fixed-rate
        // task is scheduled, which blocks the send text again.
        countdownSeconds = 60;
        startCountdown();

    }

    @Override
    public void showPasswordSuccess() {
        // Registration records loginType "3" for type 1 or "4" for type 2, which loginAndNavigate
        // later copies onto the user info. A reset returns to login with the account filled in. A
        // binding writes the account into the cached user info as the phone (7) or email (8),
        // saves it, and opens the account safety screen.
        switch (type) {
            case 1:
            case 2:
                //登录
                if (type == 2) {
                    SharePreferencesUtil.putString(mContext, "loginType", "4");

                } else if (type == 1) {
                    SharePreferencesUtil.putString(mContext, "loginType", "3");
                }
                loginAndNavigate();

                break;
            case 3:
            case 4:

                //找回密码，直接返回登录界面
                tips(getResources().getString(R.string.login_find_pwd_success));
                HetLoginActivity.startWithAccount(SetPwdActivity.this, account);

                break;
            case 7:
            case 8:
                //绑定邮箱、手机
                HetUserInfoBean hetUserInfoBean = HetUserManager.getInstance().getUserInfo();
                tips(getResources().getString(R.string.login_opreate_success));

                if (type == 7) {
                    hetUserInfoBean.setPhone(account);
                } else if (type == 8) {
                    hetUserInfoBean.setEmail(account);
                }
                HetUserManager.getInstance().saveUserInfo(hetUserInfoBean);
                //跳转到安全设置
                HetAccountSafeActivity.start(SetPwdActivity.this);
                break;
        }

    }

    @Override
    public void showBindSuccess() {

    }

    @Override
    public void showBindResult(String pwd) {
        //临时保存密码的MD5
        passwordEdit.setText(null);
        SharePreferencesUtil.putString(mContext, "bind_pwd_md5", MD5.encrypt(pwd));
        BindAccountActivity.start(this, type);
        finish();
    }


    @Override
    public void showPasswordError(int code, String message) {
        // Server code 100021304 is replaced with a local string; any other message is shown as
        // received.
        if (code == 100021304) {
            message = getString(R.string.login_error_code_100021304);
        }
        tips(message);
    }


    private void loginAndNavigate() {

        // Fetches the user info after registration. On success it marks the user as logged in,
        // stamps the stored loginType onto the info before saving it, and clears the third-party
        // login flag. If "userRegisterNotSetUserMessage" is true, it posts login_success, opens
        // the main page and finishes. Otherwise it opens the personal info screen and posts
        // register_success without finishing this screen.
        HetUserManager.getInstance().fetchUserInfo(this, new ILoginCallback<HetUserInfoBean>() {
            @Override
            public void onSuccess(HetUserInfoBean info, int code) {
                HetUserManager.getInstance().setLoggedIn(true);
                if (info != null) {
                    info.setType(SharePreferencesUtil.getString(mContext, "loginType"));
                    HetUserManager.getInstance().saveUserInfo(info);
                }
                SharePreferencesUtil.putBoolean(mContext, "isThirdLogin", false);

                if (SharePreferencesUtil.getBoolean(mContext, "userRegisterNotSetUserMessage")) {
                    RxManage.getInstance().post("login_success", info);
                    tips(getResources().getString(R.string.login_register_success));

                    openMainPage();

                    finish();

                } else {
                    SetPersonalInfoActivity.start(SetPwdActivity.this);
                    RxManage.getInstance().post("register_success", info);
                }
            }

            @Override
            public void onError(int errorCode, String msg, int type) {
                tips(msg);
            }
        });
    }

    private void openMainPage() {
        try {
            // Uses the implicit action "HetLoginMainAction", limited to this app's package. If no
            // activity handles it, the exception is logged and nothing opens.
            Intent intent = new Intent("HetLoginMainAction");
            intent.setPackage(mContext.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Logc.d(anfe.getMessage(), false);
        }
    }


    /**
     * 修改发送验证码的状态
     *
     * @param state     1 可用颜色，0 不可用颜色，其他值不改颜色
     * @param stateDesc 显示的文字，为空时不修改
     */
    private void setSendCodeState(int state, String stateDesc) {
        if (state == 1) {
            sendCodeText.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));
        } else if (state == 0) {
            sendCodeText.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));
        }
        if (!TextUtils.isEmpty(stateDesc)) {
            sendCodeText.setText(stateDesc);
        }
    }

    /**
     * Runs once per second. Starting from 60, the first run, at delay 0, shows 59, and the
     * sixtieth run shows 0. The sixty-first run, about 60 seconds in, posts enableResend and
     * cancels its own future.
     */
    class CountDownTimeRunnable implements Runnable {

        @Override
        public void run() {
            codeSending = true;
            if (countdownSeconds > 0) {
                countdownSeconds--;
                runOnUiThread(() -> updateCountdownText());
            } else if (countdownSeconds == 0) {
                runOnUiThread(() -> enableResend());
                try {
                    countdownFuture.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        final void updateCountdownText() {
            // Replaces the "XX" placeholder in the string with the remaining seconds. State 2
            // changes only the text and keeps the current colour.
            String stateDesc = SetPwdActivity.this.getString(R.string.login_already_sent).replace("XX", String.valueOf(countdownSeconds));
            setSendCodeState(2, stateDesc);
        }

        final void enableResend() {
            // Runs on the UI thread and clears the flag, so the next tap on the send-code text is
            // accepted again.
            codeSending = false;
            setSendCodeState(2,
                    SetPwdActivity.this.getResources().getString(R.string.login_func_resend));
        }

    }

    private void startCountdown() {
        if (scheduler != null) {
            // Replaces the countdownFuture reference, so later cancels in the tick and in
            // onDestroy act on the latest task.
            countdownFuture = scheduler.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void initTopBar() {
        // The top bar may be absent, in which case nothing is set. The title is left blank, and
        // the back icon simply closes the screen.
        if(topBar!=null){
            topBar.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            topBar.setTitle("");
            topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetPwdActivity.this.finish();
                }
            });
        }
    }

}
