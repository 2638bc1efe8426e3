/*
 * Sets a WeChat app id and secret and points the WeChat host property at the CloudServer. It then
 * starts WeiXinLogin from a bare FragmentActivity and checks that the login starts
 * WXEntryActivity. Replaying that intent into WXEntryActivity must end in exactly one callback on
 * the screen listener: onLoginSuccess with type 1. The listener writes one tag per callback into
 * events, which the test reads once await sees the list is non-empty.
 */
package com.calsalio.hisap;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.wxapi.WXEntryActivity;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.WeiXinLogin;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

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

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat answers a sign-in through the app's WXEntryActivity, which hands it to WeiXinLogin;
 * the code is exchanged on the open-API stand-in and the cloud's third query answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryJobTest {
    private CloudServer cloud;
    /**
     * Each callback appends one tag, so the final list shows both which callbacks ran and in what
     * order. "first" marks onLoginSuccess and "known" marks onBindSuccess.
     */
    private final List<String> events = new ArrayList<>();

    private final IHetThirdLogin screen = new IHetThirdLogin() {
        public void onLoginSuccess(HetThirdLoginInfo info) {
            events.add("first " + info.getType());
        }

        public void onLoginFailure(String thirdUniqueCode, String errorCode) {
            events.add("loginFailure");
        }

        public void onBindSuccess(HetThirdLoginInfo info) {
            events.add("known " + info.getType());
        }

        public void onBindFailure(String thirdUniqueCode, String errorCode) {
            events.add("bindFailure");
        }

        public void onError(int code, String msg) {
            events.add("error " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        // The het.weixin.host system property directs the WeChat calls to the cloud's host.
        // tearDown clears it so later tests do not inherit it.
        System.setProperty("het.weixin.host", cloud.getHost());
        // The app id and secret are set before login, which reads them from ThirdPlatformKey.
        ThirdPlatformKey.getInstance().setWeixinAppId("wx0001");
        ThirdPlatformKey.getInstance().setWeixinAppSecret("wx-secret");
    }

    @After
    public void tearDown() {
        System.clearProperty("het.weixin.host");
        AccountCloud.stop(cloud);
    }

    @Test
    public void weixinAnswerThroughEntryActivityReachesTheCloud() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeiXinLogin.getInstance().login(activity, screen);
        // The login starts WXEntryActivity through the application context, so the intent is read
        // from the application's shadow rather than the activity's.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXEntryActivity with the captured intent delivers WeChat's answer the way the
        // platform would.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        await(() -> !events.isEmpty());
        // "[first 1]" means exactly one callback ran, onLoginSuccess with type 1, and that no
        // failure or error was reported.
        assertEquals("[first 1]", events.toString());
    }
}
