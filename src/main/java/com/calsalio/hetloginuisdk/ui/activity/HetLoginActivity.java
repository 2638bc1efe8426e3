/*
 * Runs a login screen that offers password login, SMS-code login and third-party login through
 * WeChat, Weibo and QQ, and hands each submission to a presenter whose callbacks decide the
 * outcome. initView binds the widgets and reads shared-preference flags to choose the hint, input
 * type, register and find-password types, and which panels are visible. initData builds the
 * third-party helpers and the one-thread countdown scheduler, pre-fills an account from the launch
 * intent and asks the presenter for the phone pattern. The smsLoginMode flag, switched by the tab
 * titles, decides which form attemptLogin checks. A successful login writes the account and login
 * type to preferences and finishes with a result, and finish broadcasts an exit event.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.basic.utils.Validator;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.login.LoginContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.presenter.LoginPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserWebViewActivity;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;
import com.calsalio.share.db.HetShareDBHelper;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.share.model.config.QQShareModel;
import com.calsalio.share.model.config.SinaShareModel;
import com.calsalio.share.model.config.WXShareModel;
import com.calsalio.thirdlogin.QQLogin;
import com.calsalio.thirdlogin.SinaWeiboLogin;
import com.calsalio.thirdlogin.WeiXinLogin;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 登陆界面
 *
 */
public class HetLoginActivity extends BaseHetLoginSDKActivity<LoginPresenter, LoginApi> implements LoginContract.ILoginView, IHetThirdLogin {

    /**
     * The simple class name doubles as the Bundle key under which every launcher stores the
     * account to pre-fill; initData reads it back with the same key.
     */
    public static final String tag = HetLoginActivity.class.getSimpleName();
    private ThirdPlatformKey platformKey;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private SinaWeiboLogin sinaLogin;
    private QQLogin qqLogin;
    /**
     * Set to true by onLoginSuccess and to false by onBindSuccess; showLoginSuccess reads it to
     * choose between opening the personal-info page and finishing. Because it is static, its value
     * outlives any single instance within the process.
     */
    public static boolean thirdLogin = false;
    /**
     * Permission scope passed to the Weibo AuthInfo built in initData.
     */
    public static final String sinaScope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private TextView registerText;
    private TextView findPassText;
    private Button loginButton;
    private CommonEditText phoneInput;
    private CommonEditText passwordInput;
    private CommonEditText smsAccountInput;
    private CommonEditText smsCodeInput;
    private ImageView qqIcon, wxIcon, wbIcon;
    private TextView loginTitle, accountTabTitle, smsTabTitle;
    private View thirdLineOne;
    private View thirdLineTwo;
    private RelativeLayout accountRowLayout;
    private CheckBox showPasswordCheck;
    /**
     * Cursor position saved by setPasswordVisible so it can be restored after the input type
     * changes.
     */
    private int selectionPos;

    private LinearLayout smsLoginLayout;
    private LinearLayout accountLoginLayout;
    private LinearLayout accountSmsTitleLayout;
    private RelativeLayout thirdLoginLayout;

    /**
     * Read from preferences in setupTabs; when true, the row with the account and SMS tab titles
     * replaces the single login title.
     */
    private boolean accountAndSmsCode;

    /**
     * Preference flags that initView reads to decide whether the account field expects a phone
     * number, an email address or either.
     */
    private boolean userPhoneEnabled;

    private boolean userEmailEnabled;

    private boolean loginFlag = false;

    private List<View> thirdViews = new ArrayList<View>(3);
    /**
     * 注册找回密码  注册用户类型
     */
    private int registerType = 1;

    /**
     * Account most recently read from whichever input was used. showUserInfo stores it as
     * loginAccount and showLoginError puts it into messages, so it must be set before the
     * presenter is called.
     */
    private String account;

    /**
     * Pattern last persisted under SavedPhoneRegex; showPhonePattern compares against it so that
     * an unchanged pattern is not written again.
     */
    private String savedPhoneRegex;

    /**
     * Type passed to the find-password screen: 3 for phone accounts and 4 for email, matching the
     * loginType values that showUserInfo stores.
     */
    private int findPassType = 3;

    /**
     * Event key that finish posts through RxManage when the screen actually closes.
     */
    public static final String  exitEventKey = "hetLoginExit";


    /**
     * Puts the account under tag so initData can fill it into the account field. CLEAR_TOP closes
     * any activities that sit above an existing instance in the task.
     */
    public static void startWithAccount(Context context, String account){
        Bundle bundle = new Bundle();
        bundle.putString(tag, account);

        Intent intent = new Intent(context, HetLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//已存在实例时，关闭其上方的Activity
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动模式
     */
    public enum LaunchMode {
        /**
         * 普通启动模式
         */
        NORMAL,
        /**
         * 普通启动模式——拿回result
         */
        NORMAL_RESULT,
        /**
         * 普通启动模式——有动画
         */
        NORMAL_ANIM,
        /**
         * 普通启动模式——有动画——拿回result
         */
        NORMAL_ANIM_RESULT,
        /**
         * 单表启动模式
         */
        ONE,
        /**
         * 单表启动模式——拿回result
         */
        ONE_RESULT,
        /**
         * 单表启动模式——有动画
         */
        ONE_ANIM,
        /**
         * 单表启动模式——有动画——拿回result
         */
        ONE_ANIM_RESULT
    }


    /**
     * Same as startWithAccount, but also passes isHideTopBar, which initTopBar reads to hide the
     * back button and the bar.
     */
    public static void startHideTopBar(Context context, String account,boolean isHideTopBar) {
        Bundle bundle = new Bundle();
        bundle.putString(tag, account);

        Intent intent = new Intent(context, HetLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//已存在实例时，关闭其上方的Activity
        intent.putExtras(bundle);
        intent.putExtra("isHideTopBar",isHideTopBar);
        context.startActivity(intent);
    }
    /**
     * 启动普通模式或者单表模式
     * @param activity 发起启动的Activity
     * @param mode 启动模式，为null时使用普通模式
     * @param account 单表模式下预填的账号
     * @param animOrResultInts 第一个值为requestCode，其后为动画资源
     */
    public static void start(@NonNull Activity activity, @Nullable LaunchMode mode,
                             @Nullable String account, int... animOrResultInts) {
        // A null mode falls back to NORMAL, which ignores both the account and the int arguments.
        if (mode == null) {
            mode = LaunchMode.NORMAL;
        }
        switch (mode) {
            case NORMAL:
                forwardActivity(activity, HetLoginActivity.class);
                break;
            case NORMAL_RESULT:
                // The first int is required as the request code; any further ints are ignored in
                // this mode.
                if (animOrResultInts.length < 1) {
                    throw new IllegalArgumentException("the requestCode must be offered!");
                }
                // The bundle is null here, so the account argument is not passed in this mode.
                Bundle bundle = null;
                startForResult(activity, animOrResultInts[0], bundle);
                break;
            case NORMAL_ANIM:
                // The array is padded to at least five ints so that indexes 1 to 4 can always be
                // read, and missing slots stay 0. For example, passing (0, enterAnim, exitAnim)
                // gives {0, enterAnim, exitAnim, 0, 0}. Index 0 is the request-code slot and is
                // not used here.
                int[] listINT = new int[5];
                if (animOrResultInts.length >= 5) {
                    listINT = new int[animOrResultInts.length];
                }
                for (int i = 0; i < animOrResultInts.length; i++) {
                    listINT[i] = animOrResultInts[i];
                }
                forwardActivityWithAnim(activity, HetLoginActivity.class, listINT[1], listINT[2], listINT[3], listINT[4]);
                break;
            case NORMAL_ANIM_RESULT:
                int[] anims = new int[5];
                if (animOrResultInts.length >= 5) {
                    anims = new int[animOrResultInts.length];
                }
                for (int i = 0; i < animOrResultInts.length; i++) {
                    anims[i] = animOrResultInts[i];
                }
                // In this mode anims[0] is the request code and indexes 1 to 4 are passed on as
                // the four animation values.
                startActivityForResultWithAnim(activity, HetLoginActivity.class, anims[0], null, anims[1], anims[2], anims[3], anims[4]);
                break;
            case ONE:
                bundle = new Bundle();
                bundle.putString(tag, account);
                // Single-table mode carries the account in the bundle under tag.
                AppTools.startForwardActivity(activity, HetLoginActivity.class, bundle, false);
                break;
            case ONE_RESULT:
                if (animOrResultInts.length < 1) {
                    throw new IllegalArgumentException("the requestCode must be offered!");
                }
                bundle = new Bundle();
                bundle.putString(tag, account);
                // All four animation values are 0, so this result mode starts without custom
                // animations.
                startActivityForResultWithAnim(activity, HetLoginActivity.class, animOrResultInts[0], bundle, 0, 0, 0, 0);
                break;
            case ONE_ANIM:
                anims = new int[5];
                if (animOrResultInts.length >= 5) {
                    anims = new int[animOrResultInts.length];
                }
                for (int i = 0; i < animOrResultInts.length; i++) {
                    anims[i] = animOrResultInts[i];
                }
                bundle = new Bundle();
                bundle.putString(tag, account);
                // Only indexes 1 and 2 of the padded array are passed on; indexes 0, 3 and 4 are
                // ignored in this mode.
                AppTools.startForwardActivity(activity, HetLoginActivity.class, bundle, false, anims[1], anims[2]);
                break;
            case ONE_ANIM_RESULT:
                anims = new int[5];
                if (animOrResultInts.length >= 5) {
                    anims = new int[animOrResultInts.length];
                }
                for (int i = 0; i < animOrResultInts.length; i++) {
                    anims[i] = animOrResultInts[i];
                }

                bundle = new Bundle();
                bundle.putString(tag, account);
                // Combines the result and animation layouts: index 0 is the request code and
                // indexes 1 to 4 are animations, with the account in the bundle.
                startActivityForResultWithAnim(activity, HetLoginActivity.class, anims[0], bundle, anims[1], anims[2], anims[3], anims[4]);

                break;
            default:
                forwardActivity(activity, HetLoginActivity.class);
                break;
        }
    }

    /**
     * 启动带有结果的Activity
     *
     * @param activity 发起启动的Activity
     * @param requestCode 请求码
     * @param bundle 附加参数，可为null
     */

    public static void startForResult(@NonNull Activity activity, int requestCode, @Nullable Bundle bundle) {
        // A null bundle starts the screen with no pre-filled account.
        Intent intent = new Intent(activity, HetLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//已存在实例时，关闭其上方的Activity
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Set at submit time from the account format; it selects loginType "3" or "4" in showUserInfo
     * and the mobile or email wording in showLoginError.
     */
    private boolean isPhoneLogin = true; // 判断登陆时输入的是否为：手机是true,邮箱是false

    //region 短信登录
    private boolean smsLoginMode = false;// 是否使用短信验证码登录

    /**
     * Single-thread pool created in initData that runs CountDownTimeRunnable; onDestroy shuts it
     * down and sets it to null.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Handle to the running countdown, kept so that a new countdown can cancel the previous one
     * and so the runnable can cancel itself at zero.
     */
    private ScheduledFuture<?> countDownFuture;

    /**
     * 初始化为60秒倒计时
     */
    private int countdownSeconds = 60;

    /**
     * 判断是否发送了验证码
     */
    private boolean codeSent;

    private TextView sendCodeText;

    private TextView agreementText;

    //endregion

    private void setupTabs() {
        // Both branches hide the SMS panel and show the account panel, so the screen always opens
        // in account mode, which matches smsLoginMode starting as false.
        accountAndSmsCode = SharePreferencesUtil.getBoolean(HetLoginActivity.this, "userAccountAndSmsCode");
        if (accountAndSmsCode) {
            if(loginTitle!=null){
                loginTitle.setVisibility(View.GONE);
            }
            if (accountSmsTitleLayout!= null) {
                accountSmsTitleLayout.setVisibility(View.VISIBLE);
            }
            if(smsLoginLayout!=null){
                smsLoginLayout.setVisibility(View.GONE);
            }
            if (accountLoginLayout!= null) {
                accountLoginLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if(loginTitle!=null){
                loginTitle.setVisibility(View.VISIBLE);
            }
            if (accountSmsTitleLayout!= null)
            {
                accountSmsTitleLayout.setVisibility(View.GONE);
            }
            if(smsLoginLayout!=null){
                smsLoginLayout.setVisibility(View.GONE);
            }
            if (accountLoginLayout != null)
            {
                accountLoginLayout.setVisibility(View.VISIBLE);
            }

        }

        // Recolours the send-code text as the SMS account is typed. A valid phone number gives
        // status 1 (the active colour) and anything else gives status 0. The message is empty, so
        // a running countdown's text is not overwritten.
        smsAccountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also refreshes the shared account field; sendSmsCode and loginWithSms read the
                // input again anyway before they use it.
                account = smsAccountInput.getText().toString();

                if (HetLoginSDKStringUtils.isPhoneNumber(String.valueOf(account))) {
                    updateSendCodeText(1, "");
                } else {
                    updateSendCodeText(0, "");
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    public void initView() {
        // initTopBar runs right after the base setup and checks topBar for null itself.
        super.initView();
        initTopBar();
        phoneInput = (CommonEditText) findViewById(R.id.edt_input_phone_login);
        passwordInput = (CommonEditText) findViewById(R.id.edt_input_pass_login);
        smsAccountInput = (CommonEditText) findViewById(R.id.et_sms_register_account);
        smsCodeInput = (CommonEditText) findViewById(R.id.et_sms_very_code);
        registerText = (TextView) findViewById(R.id.tv_register);
        findPassText = (TextView) findViewById(R.id.tv_findpass);

        loginTitle = (TextView) findViewById(R.id.tvLoginTitle);//登录标题

        //短信登录标题,以及普通登录标题
        accountTabTitle = (TextView) findViewById(R.id.tv_title_account_login);
        smsTabTitle = (TextView) findViewById(R.id.tv_title_sms_login);

        sendCodeText = (TextView) findViewById(R.id.tv_sms_send_code);
        agreementText = (TextView) findViewById(R.id.tvSmsRegisterRead);
        loginButton = (Button) findViewById(R.id.btn_login);

        smsLoginLayout = (LinearLayout) findViewById(R.id.ll_sms_login);
        accountLoginLayout = (LinearLayout) findViewById(R.id.ll_account_login);
        accountSmsTitleLayout = (LinearLayout) findViewById(R.id.ll_account_ams_login_title);  //短信登录普通登录选项的容器
        thirdLoginLayout = (RelativeLayout) findViewById(R.id.rl_third_login);
        accountRowLayout = (RelativeLayout) findViewById(R.id.rl_account_login);

        qqIcon = (ImageView) findViewById(R.id.iv_third_qq);
        wxIcon = (ImageView) findViewById(R.id.iv_third_wx);
        wbIcon = (ImageView) findViewById(R.id.iv_third_wb);

        thirdLineOne = findViewById(R.id.v_third_line_one);
        thirdLineTwo = findViewById(R.id.v_third_line_two);

        //点击小眼睛控制密码显示与隐藏
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_showpassword);
        showPasswordCheck.setOnCheckedChangeListener((compoundButton, isChecked) -> setPasswordVisible(compoundButton,isChecked));
        // Clicks on these views are handled in onClick below, which branches on the view id.
        setClickListeners(findPassText, registerText, loginButton, qqIcon, wxIcon, wbIcon, smsTabTitle, accountTabTitle, sendCodeText);

        // Chooses the hint and the register and find-password types. For example, with userPhone
        // false and userEmail true, the field gets the email hint, registerType 2 and findPassType
        // 4, and its input type is left unchanged. When both flags are false, the screen uses the
        // phone-only setup.
        userPhoneEnabled = SharePreferencesUtil.getBoolean(HetLoginActivity.this, "userPhone");
        userEmailEnabled = SharePreferencesUtil.getBoolean(HetLoginActivity.this, "userEmail");
        //手机与邮箱均开启
        if (userPhoneEnabled && userEmailEnabled) {
            phoneInput.setHint(mContext.getResources().getString(R.string.login_input_phone_email));
            registerType = 1;
            findPassType = 3;
        }
        //开启手机
        else if (userPhoneEnabled) {
            phoneInput.setHint(mContext.getResources().getString(R.string.login_input_phone));
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            registerType = 1;
            findPassType = 3;
        }
        //开启邮箱
        else if (userEmailEnabled) {
            phoneInput.setHint(mContext.getResources().getString(R.string.login_input_email));
            registerType = 2;
            findPassType = 4;
        }
        //手机与邮箱均未开启
        else {
            phoneInput.setHint(mContext.getResources().getString(R.string.login_input_phone));
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            registerType = 1;
            findPassType = 3;
        }
        // Fills in the last saved login account; an account passed in the launch intent is applied
        // separately in initData.
        if (!StringUtils.isBlank(SharePreferencesUtil.getString(mContext, "loginAccount"))) {
            phoneInput.setText(SharePreferencesUtil.getString(mContext, "loginAccount"));
        }

        //控制第三方登录布局的显示
        if (SharePreferencesUtil.getBoolean(HetLoginActivity.this, "useThirdAccount")) {
            thirdLoginLayout.setVisibility(View.VISIBLE);
        } else {
            thirdLoginLayout.setVisibility(View.GONE);
        }

        setupTabs();//tab切换
        updateThirdLoginIcons();
        initAgreementText();
    }


    //点击小眼睛控制密码显示与隐藏
    private void setPasswordVisible(CompoundButton compoundButton, boolean isChecked) {
        // Changing the input type can move the cursor, so its position is captured first and
        // restored after the new type is applied.
        selectionPos = passwordInput.getSelectionStart();
        if (isChecked) {
            // 显示密码
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordInput.setSelection(selectionPos);
    }


    @Override
    public void initData() {
        //第三方登陆初始化
        platformKey = ThirdPlatformKey.getInstance();
        // mContext is cast to Activity for the SsoHandler, so this screen's context must be an
        // Activity. The same handler is passed to the Weibo login here and receives the authorize
        // result in onActivityResult.
        authInfo = new AuthInfo(mContext, platformKey.getSinaAppKey(), platformKey.getSinaDirectUrl(), sinaScope);
        ssoHandler = new SsoHandler((Activity) mContext, authInfo);
        sinaLogin = new SinaWeiboLogin(this, "");
        qqLogin = new QQLogin(this);
        sinaLogin.setSsoHandler(ssoHandler);
        // The pool is created only when it is absent, so running initData again does not start a
        // second thread.
        if (null == scheduler ){
            scheduler = Executors.newScheduledThreadPool(1);
        }
        // An account passed by startWithAccount, startHideTopBar or a ONE mode replaces the saved
        // loginAccount that initView filled in.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String tempAccount = bundle.getString(tag);
                if (!TextUtils.isEmpty(tempAccount)) {
                    phoneInput.setText(tempAccount);
                }
            }
        }
        // Restores the last stored phone regex into the process-wide Validator field before the
        // presenter fetches a new one, so phone checks use the last known pattern until
        // showPhonePattern supplies a newer one.
        savedPhoneRegex = SharePreferencesUtil.getString(mContext,"SavedPhoneRegex");
        if (!TextUtils.isEmpty(savedPhoneRegex)){
            Validator.REGEX_MOBILE = savedPhoneRegex;
        }

        // The answer arrives in showPhonePattern.
        mPresenter.loadPhonePattern();
    }

    @Override
    public void onLoginSuccess(HetThirdLoginInfo info) {

        hideLoading();
        if (info != null) {
            thirdLogin = true;
            mPresenter.loginWithThirdInfo(info);
        }
    }

    @Override
    public void onBindSuccess(HetThirdLoginInfo info) {
        hideLoading();
        if (info != null) {
            thirdLogin = false;
            mPresenter.loginWithThirdInfo(info);
        }
    }

    @Override
    public void onError(int status, String msg) {

        hideLoading();
        if (msg != null && msg.contains(getString(R.string.not_installed))) {
            CommonToast.showMessage(mContext, msg);
        }
        setResult(202);
        mPresenter.mRxManage.post("login_fail",msg);
    }

    @Override
    public void onLoginFailure(String thirdUniqueCode, String type) {
        hideLoading();
    }

    @Override
    public void onBindFailure(String status, String msg) {
        setResult(201);
        finish();
    }

    @Override
    public void showLoginSuccess(HetUserInfoBean bean) {

        //设置个人信息
        if (thirdLogin) {
            SetPersonalInfoActivity.start(mContext);
        } else {
            setResult(201);
            finish();
            mPresenter.mRxManage.post("login_success", bean);
        }
    }

    @Override
    public void showUserInfoError(int errcode, String errmsg) {
        CommonToast.showToast(this, errmsg);
    }

    /**
     * 第三方登陆控制显示
     */
    private void updateThirdLoginIcons() {
        // Collects the platforms whose saved model has login enabled, then hides icons by count.
        // With three, everything stays. With two, the single disabled icon and one divider are
        // hidden. With one, the other two icons and both dividers are hidden. With none, the whole
        // layout is hidden. For example, with QQ off and WeChat and Weibo on, the size is 2 and
        // qqIcon and thirdLineOne are hidden.
        List<Object> shareModelList = new ArrayList<>();
        WXShareModel wXShareModel = HetShareDBHelper.select(mContext, WXShareModel.class);
        SinaShareModel sinaShareModel = HetShareDBHelper.select(mContext, SinaShareModel.class);
        QQShareModel qqShareModel = HetShareDBHelper.select(mContext, QQShareModel.class);
        if (wXShareModel.isDoLogin()) shareModelList.add(wXShareModel);
        if (sinaShareModel.isDoLogin()) shareModelList.add(sinaShareModel);
        if (qqShareModel.isDoQQLogin()) shareModelList.add(qqShareModel);
        if (shareModelList.size() == 2) {
            if (!qqShareModel.isDoQQLogin()) {
                qqIcon.setVisibility(View.GONE);
                thirdLineOne.setVisibility(View.GONE);
            } else if (!wXShareModel.isDoLogin()) {
                wxIcon.setVisibility(View.GONE);
                thirdLineOne.setVisibility(View.GONE);
            } else if (!sinaShareModel.isDoLogin()) {
                wbIcon.setVisibility(View.GONE);
                thirdLineTwo.setVisibility(View.GONE);
            }
        } else if (shareModelList.size() == 1) {
            if (qqShareModel.isDoQQLogin()) {
                wxIcon.setVisibility(View.GONE);
                wbIcon.setVisibility(View.GONE);
                thirdLineOne.setVisibility(View.GONE);
                thirdLineTwo.setVisibility(View.GONE);
            } else if (wXShareModel.isDoLogin()) {
                qqIcon.setVisibility(View.GONE);
                wbIcon.setVisibility(View.GONE);
                thirdLineOne.setVisibility(View.GONE);
                thirdLineTwo.setVisibility(View.GONE);
            } else if (sinaShareModel.isDoLogin()) {
                qqIcon.setVisibility(View.GONE);
                wxIcon.setVisibility(View.GONE);
                thirdLineOne.setVisibility(View.GONE);
                thirdLineTwo.setVisibility(View.GONE);
            }
        } else if (shareModelList.size() == 0) {
            thirdLoginLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then branches on the view id.
        super.onClick(v);
        if (v.getId() == R.id.btn_login) {
            attemptLogin();
        } else if (v.getId() == R.id.tv_register) {
            HetRegisterFindPwdActivity.startActivity(mContext, registerType);

        } else if (v.getId() == R.id.tv_findpass) {
            // After an email login, showUserInfo stores loginType "4", which switches the
            // find-password flow to type 4. The field keeps that value for the rest of this
            // instance.
            String loginType = SharePreferencesUtil.getString(mContext, "loginType");
            if (loginType!=null && loginType.contains("4")){//邮箱
                findPassType = 4;
            }
            HetRegisterFindPwdActivity.startActivity(this, findPassType);
        } else if (v.getId() == R.id.tv_title_account_login) {
            showAccountLogin();

        } else if (v.getId() == R.id.tv_title_sms_login) {
            showSmsLogin();

        } else if (v.getId() == R.id.iv_third_wx) {
            // Each third-party click shows a loading dialog, which the IHetThirdLogin callbacks
            // dismiss through hideLoading.
            showLoading(getString(R.string.common_third_wx_logining));
            WeiXinLogin.getInstance().login(this, this);
        } else if (v.getId() == R.id.iv_third_wb) {
            showLoading(getString(R.string.common_third_sina_logining));
            // The Weibo and QQ flows return through onActivityResult, which forwards the data to
            // their handlers.
            sinaLogin.startAuthorize(this);
        } else if (v.getId() == R.id.iv_third_qq) {
            showLoading(getString(R.string.common_third_qq_logining));
            qqLogin.login(this,false);
        } else if (v.getId() == R.id.tv_sms_send_code) {
            sendSmsCode();
        }
    }

    /** 显示账户登录，隐藏短信登录 */
    private void showAccountLogin() {
        // Leaves SMS mode so that attemptLogin checks the password form, highlights the account
        // tab with color1 and refills the account field from the saved loginAccount, or clears it.
        if (smsLoginMode) {
            smsLoginMode = false;
        }

        if (accountLoginLayout != null) {
            accountLoginLayout.setVisibility(View.VISIBLE);
        }

        if (smsLoginLayout != null) {
            smsLoginLayout.setVisibility(View.GONE);
        }


        if (accountTabTitle != null) {
            accountTabTitle.setTextColor(getResources().getColor(R.color.color1));
        }

        if (smsTabTitle != null) {
            smsTabTitle.setTextColor(getResources().getColor(R.color.color_register_tips));
        }

        if (accountRowLayout!= null) {
            accountRowLayout.setVisibility(View.VISIBLE);
        }

        String loginAcc = SharePreferencesUtil.getString(mContext, "loginAccount");
        if (TextUtils.isEmpty(loginAcc)) {
            phoneInput.setText(null);
        } else {
            phoneInput.setText(loginAcc);
        }

    }

    /** 显示短信登录，隐藏账户登录 */
    private void showSmsLogin() {
        // Enters SMS mode, highlights the SMS tab and clears the code field. The SMS account field
        // is pre-filled only when the saved loginAccount is a valid phone number.
        if (!smsLoginMode) {
            smsLoginMode = true;
        }

        if (accountLoginLayout != null) {
            accountLoginLayout.setVisibility(View.GONE);
        }

        if (smsLoginLayout != null) {
            smsLoginLayout.setVisibility(View.VISIBLE);
        }

        if (accountTabTitle != null) {
            accountTabTitle.setTextColor(getResources().getColor(R.color.color_register_tips));
        }

        if (smsTabTitle != null) {
            smsTabTitle.setTextColor(getResources().getColor(R.color.color1));
        }

        if (accountRowLayout != null) {
            accountRowLayout.setVisibility(View.GONE);
        }

        if (smsAccountInput != null) {
            String loginAccount = SharePreferencesUtil.getString(mContext, "loginAccount");
            if (!TextUtils.isEmpty(loginAccount) && HetLoginSDKStringUtils.isPhoneNumber(loginAccount)) {
                smsAccountInput.setText(loginAccount);
            } else {
                smsAccountInput.setText(null);
            }
        }

        if (smsCodeInput!= null) {
            smsCodeInput.setText(null);
        }
    }

    /**
     * 尝试登录
     */
    private void attemptLogin() {
        // The current tab decides which form is checked and which presenter call is made.
        if (smsLoginMode) {
            loginWithSms();
        } else {
            loginWithAccount();
        }
    }

    /*** 普通账户登录 */

    private void loginWithAccount() {
        // Checks run in a fixed order, and only the first failure is reported: both fields empty,
        // account empty, password empty, shorter than 6, not 6 to 20 letters or digits, then
        // account neither phone nor email. For example, "abc12" stops at the length check and
        // "abc_123" stops at the pattern check.
        account = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            tips( getString(R.string.login_account_pwd_not_null));
        } else if (TextUtils.isEmpty(account)) {
            tips(getString(R.string.login_account_not_null));
        } else if (TextUtils.isEmpty(password)) {
            tips(getString(R.string.login_input_pwd));
        } else if (password.length() < 6) {
            tips(getString(R.string.common_login_pwd_fail));
        }
        else if(!password.matches("[a-zA-Z0-9]{6,20}")){
            CommonToast.showToast(mContext,getResources().getString(R.string.login_pwd_format_error));
        }
        else if (!(HetLoginSDKStringUtils.isPhoneNumber(account) || HetLoginSDKStringUtils.isEmail(account))) //判断是否为手机号码||EMAIL规范
        {
            tips(getString(R.string.login_account_format_error));
        } else {
            //区分使用的是手机还是邮箱
            if (HetLoginSDKStringUtils.isPhoneNumber(account)) {
                isPhoneLogin = true;
            } else {
                isPhoneLogin = false;
            }
            // The login request is sent only when FastClickUtils.isClickAllowed returns true.
            if (FastClickUtils.isClickAllowed()) {
                mPresenter.login(getResources().getString(R.string.login_prompt_logining), account, password);
            }
        }
    }


    /** 短信登录 */

    private void loginWithSms() {
        // Checks run in order: both fields empty, account not a phone number, code empty. For
        // example, an empty account with code "1234" reaches the phone-format toast, because an
        // empty string fails isPhoneNumber.
        if (smsCodeInput != null) {
            smsCodeInput.requestFocus();
        }

        account = smsAccountInput.getText().toString().trim();
        String verCode = smsCodeInput.getText().toString().trim();


        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(verCode)) {
            tips(getString(R.string.login_account_code_not_null));
        } else if (!HetLoginSDKStringUtils.isPhoneNumber(account)) //判断是否为手机号码
        {
            CommonToast.showToast(mContext,getResources().getString(R.string.login_phone_format_error));
        } else if (TextUtils.isEmpty(verCode)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
        } else {
            //区分使用的是手机还是邮箱
            if (HetLoginSDKStringUtils.isPhoneNumber(account)) {
                isPhoneLogin = true;
            } else {
                isPhoneLogin = false;
            }
            if (FastClickUtils.isClickAllowed()) {
                mPresenter.loginBySms(getResources().getString(R.string.login_prompt_logining), account, verCode);
            }
        }

    }

    @Override
    public void showUserInfo(HetUserInfoBean bean) {
         if (smsLoginMode){ //如果是短信登录
             SharePreferencesUtil.putString(mContext, "loginAccount", account);
             SharePreferencesUtil.putString(mContext, "loginType", "5");
             if ("0".equals(bean.getIsSetPwd())){ //未设置密码
                 SetSmsPwdActivity.launch(mContext,true);
                 finish();
             } else {    //已设置密码
                 showToast(R.string.login_success);
                 setResult(Activity.RESULT_OK);
                 finish();
             }
        } else {
             //不是短信登录
             showToast(R.string.login_success);
             SharePreferencesUtil.putString(mContext, "loginAccount", account);

             //判断是使用的手机登录还是邮箱登录
             SharePreferencesUtil.putBoolean(mContext, "isThirdLogin", false);
             SharePreferencesUtil.putString(mContext, "loginType", isPhoneLogin ? "3" : "4");

             setResult(Activity.RESULT_OK);
             finish();

         }

    }

    @Override
    public void showLoginError(int errcode, String errmsg) {

        if (errcode == 100021001) {
            errmsg = mContext.getString(R.string.login_error_code_100021001);
            String tipsMsg;

            if (isPhoneLogin) {
                tipsMsg = errmsg.replace("**", getString(R.string.login_func_mobile)).replace("##", account);
            } else {
                tipsMsg = errmsg.replace("**", getString(R.string.login_func_email)).replace("##", account);
            }
            errmsg = tipsMsg;
        } else if (errcode == 100021500) {
            errmsg = mContext.getString(R.string.login_error_code_100021500);
        } else if (errcode == 100021104) {
            errmsg = mContext.getString(R.string.login_error_code_100021104);
        } else if (errcode == 100021103) {
            errmsg = mContext.getString(R.string.login_error_code_100021103);
        } else if ((errcode == 100010100)) {
            errmsg = mContext.getString(R.string.login_error_code_100010100);
        } else if(errcode == 100021304){
            errmsg = getString(R.string.login_error_code_100021304);
        }
        if (!TextUtils.isEmpty(errmsg)) {
            showToastMessage(errmsg);
        }
    }

    @Override
    public void showPhonePattern(String pattern) {
        // The phone pattern is used as the mobile-number regex. It is stored so
        // that initThirdLogin can restore it on a later launch. Validator.REGEX_MOBILE is a static
        // field, so the change applies to the whole process.
        if (!TextUtils.isEmpty(pattern) && !pattern.equals(savedPhoneRegex)){
            Validator.REGEX_MOBILE = pattern;
            SharePreferencesUtil.putString(mContext,"SavedPhoneRegex",pattern);
        }
    }

    @Override
    public void showSmsCodeSent(String result) {

        smsCodeInput.requestFocus();

        countdownSeconds = 60;

        startCountDown();
    }


    @Override
    public void showSmsError(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            tips(msg);
        }
    }

    /**
     * 启动发短信验证码倒计时
     */
    private void startCountDown() {
        // Does nothing once onDestroy has cleared the scheduler. Any earlier future is cancelled
        // without interruption, and a fixed-rate task starts with no delay. Trace: the first tick
        // shows 59, later ticks show 58 down to 0, and the tick after that shows the resend text
        // and cancels the future, about 60 seconds in.
        if (scheduler != null) {
            if (countDownFuture != null) {
                countDownFuture.cancel(false);
            }
            countDownFuture = scheduler.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * 更新发送验证码按钮的颜色和文字
     */
    private void updateSendCodeText(int status, String msg) {

        if (status == 1) {
            sendCodeText.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));
        } else if (status == 0) {
            sendCodeText.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));
        }

        if (!TextUtils.isEmpty(msg)) {
            sendCodeText.setText(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        qqLogin.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initTopBar() {
        if (topBar != null) {
            topBar.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            topBar.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            topBar.setTitle("");
            if(getIntent().getBooleanExtra("isHideTopBar",false)){
                topBar.hideBackButton();
                topBar.setVisibility(View.INVISIBLE);
            }else{
                topBar.setLeftImage(R.drawable.login_topbar_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // Validates the SMS account and requests a code only when no countdown is running; the
        // countdown starts later, in showSmsCodeSent.
        account = smsAccountInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_phone_nonnull));
        } else if (!HetLoginSDKStringUtils.isPhoneNumber(account)) {
            CommonToast.showToast(mContext, getResources().getString(R.string.login_phone_format_error));
        } else {
            if (!codeSent) {
                mPresenter.requestSmsCode(account);
            }
        }
    }


    /**
     * Runs once per second on the scheduler thread and posts all view changes to the UI thread
     * with runOnUiThread.
     */
    class CountDownTimeRunnable implements Runnable {

        @Override
        public void run() {
            codeSent = true;
            if (countdownSeconds > 0) {
                countdownSeconds--;
                runOnUiThread(() -> showCountDownText());

            } else if (countdownSeconds == 0) {
                // 显示重发
                runOnUiThread(() -> showResendText());

                // Stops the fixed-rate task once the counter reaches zero, so no ticks run after
                // the resend text is shown.
                try {
                    countDownFuture.cancel(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * countdownSeconds is read when the posted action runs, and its value replaces the XX
         * placeholder. Status 2 keeps the current colour.
         */
        final void showCountDownText() {
            String msg = getString(R.string.login_already_sent).replace("XX", String.valueOf(countdownSeconds));
            updateSendCodeText(2, msg);

        }

        /**
         * Clearing codeSent lets the next tap on the send-code text request a new code.
         */
        final void showResendText() {
            codeSent = false;
            updateSendCodeText(2, getResources().getString(R.string.login_func_resend));
        }


    }

    //协议文本
    private void initAgreementText() {
        // The last four characters of the localized sentence become a link that opens
        // UserWebViewActivity. For example, a 20-character string gets a span from 16 to 20. The
        // string must therefore have at least four characters.
        final String s = getResources().getString(R.string.login_sms_read_agree);
        SpannableString ss = new SpannableString(s);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                //点击事件处理
                UserWebViewActivity.start(mContext);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set and super is not called, so the link is drawn without the
                // default underline.
                ds.setColor(mContext.getResources().getColor(R.color.common_login_link_text));
            }
        };
        ss.setSpan(clickableSpan, s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(ss);
        // LinkMovementMethod is needed for the TextView to pass taps to the ClickableSpan.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (!isFinishing()){
            super.finish();
            RxManage.getInstance().post(exitEventKey,"");
        }
    }
}//class  end
