/*
 * Drives the settings screen under Robolectric against a MockWebServer whose dispatcher records
 * each request path and answers {"code":0}. The exception is a logout request, which gets status
 * 500 while logoutFails is set. setUp also registers the QQ platform with the share delegate, so
 * the share panel has a target and the share shows up in Tencent.lastShared. Screens are chained
 * as in the feedback tests: the intent an activity started is taken with Screens.next and used to
 * build the next screen by hand.
 */
package com.calsalio.hetsettingsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.hetsettingsdk.bean.ShareAppBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingActivity;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseWebViewActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.widget.ViewFlow;
import com.calsalio.version.lib.ui.activity.HetAboutActivity;
import com.google.gson.Gson;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen opens account safety, about, the FAQ page and feedback, shares the app
 * through a registered platform, and logs out against a cloud on this machine (MockWebServer); then its
 * rules: what a logged-out user sees, a failed logout, and which pages the FAQ web view opens and how.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HetSettingJobTest {
    /**
     * A new server for each test, started in setUp and shut down in tearDown.
     */
    MockWebServer server = new MockWebServer();
    /**
     * The encoded paths of all requests, in the order they arrive. It is synchronized because the
     * dispatcher adds to it from the server's thread.
     */
    final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /** set when the cloud cannot log anybody out */
    volatile boolean logoutFails;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getRequestUrl().encodedPath());
                // Checked against the full path with its query, so startsWith also matches a
                // logout that carries parameters.
                if (logoutFails && request.getPath().startsWith("/v1/account/logout")) {
                    return new MockResponse().setResponseCode(500);
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"code\":0}");
            }
        });
        server.start();
        Screens.startApp(server);
        // Registers QQ with an app id, so the share panel has QQ to offer.
        new HetThirdDelegate.Builder(RuntimeEnvironment.getApplication()).registerQQ("1105000001", "qq-secret").create();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void settingsOpenTheirPagesShareTheAppAndLogOut() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareAppBean shareApp = new Gson().fromJson("{\"shareAppTitle\":\"Smart home\",\"shareAppDescription\":\"Try it\","
                + "\"shareTargetUrl\":\"http://127.0.0.1/app\",\"shareWebpageUrl\":\"http://127.0.0.1/app\"}", ShareAppBean.class);
        DeviceBean device = new DeviceBean();
        // showFeedback true shows the feedback item, and the one device is passed on to the
        // feedback list.
        HetSettingActivity.start(host, shareApp, true, List.of(device));
        HetSettingActivity settings = Robolectric.buildActivity(HetSettingActivity.class,
                Screens.next(host, HetSettingActivity.class)).setup().get();

        settings.findViewById(R.id.iv_account_safe).performClick();
        Screens.next(settings, HetAccountSafeActivity.class);
        settings.findViewById(R.id.iv_about_app).performClick();
        Screens.next(settings, HetAboutActivity.class);
        settings.findViewById(R.id.iv_suggestion_feedback).performClick();
        // The device list reaches FeedBackActivity as the deviceList extra.
        assertEquals(1, ((ArrayList<?>) Screens.next(settings, FeedBackActivity.class).getSerializableExtra("deviceList")).size());

        // the FAQ page opens in the app's web view, flagged as opened from the app
        settings.findViewById(R.id.iv_common_problem).performClick();
        Intent faq = Screens.next(settings, HetSettingBaseWebViewActivity.class);
        HetSettingBaseWebViewActivity page = Robolectric.buildActivity(HetSettingBaseWebViewActivity.class, faq).setup().get();
        // The web view is the first child of the webview container.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        // URL_FAQ has no query, so the flag is added after a question mark.
        assertEquals(HetSettingBaseWebViewActivity.URL_FAQ + "?isapp=true", shadowOf(webView).getLastLoadedUrl());

        // recommend to friends: the share panel hands the app's page to QQ
        settings.findViewById(R.id.iv_recommend_to_friends).performClick();
        // Idling the main looper lets the panel show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The first item on the panel's current page is used to share, and the share reaches
        // Tencent.lastShared.
        GridView items = (GridView) ((ViewFlow) panel.findViewById(com.calsalio.share.R.id.share_viewpager)).getSelectedView();
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share title is the bean's shareAppTitle, and sharing closes the panel.
        assertEquals("Smart home", Tencent.lastShared.getString("title"));
        assertFalse(panel.isShowing());

        // log out after confirming
        settings.findViewById(R.id.btn_logout).performClick();
        // The logout waits for this confirm click.
        ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        // The screen finishes after the logout request is answered, and the login state is
        // cleared.
        Screens.await(settings::isFinishing);
        assertTrue(paths.contains("/v1/account/logout"));
        assertFalse(TokenManager.getInstance().isLogin());
    }

    HetSettingActivity openSettings(boolean showFeedback) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No share bean and no devices are passed; only whether feedback is shown varies.
        HetSettingActivity.start(host, null, showFeedback, null);
        return Robolectric.buildActivity(HetSettingActivity.class, Screens.next(host, HetSettingActivity.class)).setup().get();
    }

    @Test
    public void loggedOutUserSeesNoAccountItemsAndAFailedLogoutKeepsTheScreen() throws Exception {
        // With the auth cleared, the account items and the logout button are hidden; with
        // showFeedback false, the feedback item is hidden too.
        TokenManager.getInstance().clearAuth();
        HetSettingActivity loggedOut = openSettings(false);
        assertEquals(View.GONE, loggedOut.findViewById(R.id.iv_account_safe).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.iv_suggestion_feedback).getVisibility());

        // Screens.startApp is called again so a user is logged in for the failed logout, and the
        // last assertion relies on this.
        Screens.startApp(server);
        logoutFails = true;
        HetSettingActivity settings = openSettings(true);
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        // A failed logout shows the network toast and leaves both the screen and the login in
        // place.
        Screens.await(() -> settings.getString(R.string.logout_fail_pls_check_network_status).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.isFinishing());
        assertTrue(TokenManager.getInstance().isLogin());
    }

    @Test
    public void webPagesAreFlaggedAsOpenedFromTheAppAndOtherHostsStayOut() {
        Intent about = new Intent(RuntimeEnvironment.getApplication(), HetSettingBaseWebViewActivity.class)
                .putExtra("title", "About").putExtra("url", HetSettingBaseWebViewActivity.URL_ABOUT);
        HetSettingBaseWebViewActivity page = Robolectric.buildActivity(HetSettingBaseWebViewActivity.class, about).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        // URL_ABOUT already has a query, so the flag is joined with an ampersand.
        assertEquals(HetSettingBaseWebViewActivity.URL_ABOUT + "&isapp=true", shadowOf(webView).getLastLoadedUrl());

        // A second client on the same page, so addAppFlag and shouldOverrideUrlLoading can be
        // called directly.
        HetSettingBaseWebViewActivity.CircleWebViewClient client = page.new CircleWebViewClient(page);
        // A null url falls back to the vendor's home page. A url that already has isapp=true is
        // left as it is.
        assertEquals("http://www.vendor.example/", client.addAppFlag(null));
        assertEquals("http://cms.vendor.example/a?isapp=true", client.addAppFlag("http://cms.vendor.example/a?isapp=true"));
        // A page on another host is held back: the call returns true, and the web view still shows
        // the about page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/x"));
        assertEquals(HetSettingBaseWebViewActivity.URL_ABOUT + "&isapp=true", shadowOf(webView).getLastLoadedUrl());
        // A page on the cms host is loaded with the flag added.
        client.shouldOverrideUrlLoading(webView, "http://cms.vendor.example/mobile/b.html");
        assertEquals("http://cms.vendor.example/mobile/b.html?isapp=true", shadowOf(webView).getLastLoadedUrl());
    }
}
