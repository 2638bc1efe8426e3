/*
 * Runs the third-party login flow end to end against a local account cloud started for each test,
 * recording callbacks as strings in events so their whole order can be compared at once. The
 * screen listener forwards both a first login and a known account to the presenter's
 * loginWithThirdInfo, and the view listener records the result and keeps the user bean. setUp
 * starts the cloud and builds the activity before the presenter is wired to them, and tearDown
 * stops the cloud. A third test calls the WeChat token API directly against a MockWebServer to see
 * how error bodies and good bodies come back.
 */
package com.calsalio.thirdlogin;

import android.support.v4.app.FragmentActivity;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.login.LoginContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.LoginPresenter;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.biz.HetThirdLoginApi;
import com.calsalio.thirdlogin.callback.AbsAPICallback;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.thirdlogin.model.WXAuthModel;
import com.calsalio.thirdlogin.model.exception.ApiException;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login, QQ and WeChat sign-in stand-ins → third query on the cloud → third login →
 * user saved; and the WeChat API's error replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobTest {
    CloudServer cloud;
    FragmentActivity activity;
    /**
     * Filled in callback order; assertions compare its toString, for example "[first 3,
     * loginSuccess]".
     */
    final List<String> events = new ArrayList<>();
    final LoginPresenter presenter = new LoginPresenter();
    /**
     * Set by showLoginSuccess so a test can compare the logged-in user with the one HetUserManager
     * saved.
     */
    HetUserInfoBean loggedIn;

    /** the login screen: a first login and a known third account both go on to loginWithThirdInfo */
    final IHetThirdLogin screen = new IHetThirdLogin() {
        @Override
        public void onLoginSuccess(HetThirdLoginInfo info) {
            events.add("first " + info.getType());
            presenter.loginWithThirdInfo(info);
        }

        @Override
        public void onLoginFailure(String thirdUniqueCode, String errorCode) {
            events.add("loginFailure");
        }

        @Override
        public void onBindSuccess(HetThirdLoginInfo info) {
            events.add("known " + info.getType());
            presenter.loginWithThirdInfo(info);
        }

        @Override
        public void onBindFailure(String thirdUniqueCode, String errorCode) {
            events.add("bindFailure");
        }

        @Override
        public void onError(int code, String msg) {
            // Any error entry also ends the WeChat wait, because that wait looks for "error"
            // anywhere in events.
            events.add("error " + code + " " + msg);
        }
    };

    /**
     * Only the two login callbacks are recorded; the others are left empty.
     */
    final LoginContract.ILoginView view = new LoginContract.ILoginView() {
        public void showPhonePattern(String s) { }
        public void showSmsError(int code, String tag) { }
        public void showLoginSuccess(HetUserInfoBean bean) {
            loggedIn = bean;
            events.add("loginSuccess");
        }
        public void showLoginError(int code, String msg) {
            events.add("loginError " + code);
        }
        public void showUserInfo(HetUserInfoBean user) { }
        public void showUserInfoError(int code, String tag) { }
        public void showSmsCodeSent(String result) { }
    };

    @Before
    public void setUp() throws Exception {
        // A new cloud for each test, stopped again in tearDown.
        cloud = AccountCloud.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        presenter.setActivity(activity);
        presenter.setVM(view, new LoginApi());
        // Set in setUp so it is in place before any QQLogin is made.
        ThirdPlatformKey.getInstance().setQQAppId("1105000001");
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void qqLoginQueriesThenLogsInThroughTheCloud() throws Exception {
        new QQLogin(activity).login(screen, false);
        // Type "3" marks QQ both in these events and in the saved user, as the asserts below show.
        await(() -> events.contains("loginSuccess"));

        assertEquals("[first 3, loginSuccess]", events.toString());
        assertTrue(TokenManager.getInstance().isLogin());
        HetUserInfoBean saved = HetUserManager.getInstance().getUserInfo();
        assertEquals("3", saved.getType());
        assertEquals(loggedIn.getUserId(), saved.getUserId());
        assertTrue(saved.getUserName().startsWith("QQ"));

        // the same QQ user again: the cloud knows the third account now, and it is the same user
        TokenManager.getInstance().clearAuth();
        // Auth is cleared and events emptied so the second round starts logged out and its events
        // are compared alone; this time the cloud's answer arrives as onBindSuccess, seen as
        // "known 3".
        events.clear();
        new QQLogin(activity).login(screen, false);
        await(() -> events.contains("loginSuccess"));
        assertEquals("[known 3, loginSuccess]", events.toString());
        // The same user id shows the cloud matched the QQ account to the user it created in the
        // first round.
        assertEquals(saved.getUserId(), loggedIn.getUserId());
    }

    @Test
    public void weixinSignInGoesOnToTheCloud() throws Exception {
        ThirdPlatformKey.getInstance().setWeixinAppId("wx0001");
        ThirdPlatformKey.getInstance().setWeixinAppSecret("wx-secret");
        // Points the WeChat token request at the local cloud; cleared in finally so the host does
        // not stay set for later tests, even when the flow fails.
        System.setProperty("het.weixin.host", cloud.getHost());
        try {
            WeiXinLogin.getInstance().login(activity, screen);
            // WeChat answers through the app's WXEntryActivity, which hands the answer on as this does
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The login must have started an activity whose class ends in .wxapi.WXEntryActivity;
            // its intent carries the sign-in answer back.
            assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
            // An API object registered with the same app id as the login reads that intent and
            // hands the resulting SendAuth.Resp to onAuthResponse.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, "wx0001", true);
            api.registerApp("wx0001");
            api.handleIntent(answer, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq req) {
                }

                @Override
                public void onResp(BaseResp resp) {
                    WeiXinLogin.getInstance().onAuthResponse(activity, (SendAuth.Resp) resp);
                }
            });
            // The wait also ends on an error event, so a failed flow reaches the equality check
            // below and shows its events.
            await(() -> events.contains("loginSuccess") || events.toString().contains("error"));
        } finally {
            System.clearProperty("het.weixin.host");
        }
        // Type "1" marks WeChat, and its user names start with "WX" as QQ users' start with "QQ".
        assertEquals("[first 1, loginSuccess]", events.toString());
        assertEquals("1", HetUserManager.getInstance().getUserInfo().getType());
        assertTrue(loggedIn.getUserName().startsWith("WX"));
    }

    /**
     * Puts each answer into the shared list: the model on success, or "code message" on an API
     * error, so both kinds can be checked in order.
     */
    static AbsAPICallback<WXAuthModel> callback(final List<Object> answers) {
        return new AbsAPICallback<WXAuthModel>() {
            @Override
            public void onNext(WXAuthModel model) {
                answers.add(model);
            }

            @Override
            protected void onApiError(ApiException e) {
                answers.add(e.getCode() + " " + e.getDisplayMessage());
            }
        };
    }

    @Test
    public void weixinApiErrorCodeReachesTheCallerAndTokenIsRead() throws Exception {
        MockWebServer weixin = new MockWebServer();
        // MockWebServer answers in queue order: the first call, with code "bad", gets the errcode
        // body and the second, with "good", gets the token body.
        weixin.enqueue(new MockResponse().setBody("{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        weixin.enqueue(new MockResponse().setBody("{\"access_token\":\"wx-token\",\"openid\":\"o1\",\"unionid\":\"u1\"}"));
        weixin.start();
        final List<Object> answers = new ArrayList<>();
        String url = weixin.url("/sns/oauth2/access_token").toString();
        try {
            HetThirdLoginApi.getInstance().getWeiXinAccessToken(url, "wxapp", "secret", "bad", "authorization_code", "", activity)
                    .subscribe(callback(answers));
            // The second call is made only after the first answer has arrived, so the two queued
            // replies cannot be swapped between them.
            await(() -> answers.size() == 1);
            HetThirdLoginApi.getInstance().getWeiXinAccessToken(url, "wxapp", "secret", "good", "authorization_code", "", activity)
                    .subscribe(callback(answers));
            await(() -> answers.size() == 2);
        } finally {
            weixin.shutdown();
        }
        // errcode 40029 and errmsg reach the caller as the ApiException's code and display
        // message.
        assertEquals("40029 invalid code", answers.get(0));
        WXAuthModel model = (WXAuthModel) answers.get(1);
        assertEquals("wx-token", model.getAccess_token());
        assertEquals("u1", model.getUnionid());
    }
}
