/*
 * Registers QQ and Sina with HetThirdDelegate, builds the login screen, and checks which
 * third-party icons it shows. It then taps the QQ icon and the Weibo icon in turn. Each tap is
 * expected to end logged in on the personal info screen. The system property het.weibo.host points
 * at this test's CloudServer and is cleared in tearDown before the cloud stops.
 */
package com.calsalio.hetloginuisdk;

import android.view.View;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPersonalInfoActivity;
import com.calsalio.share.manager.HetThirdDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static com.calsalio.hetloginuisdk.Screens.click;
import static com.calsalio.hetloginuisdk.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login on the login screen: the platforms the app registers show as icons; a tap signs in through the
 * stand-in SDK, the cloud's third query and third login follow, and a first login asks for personal info.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginScreenTest {
    CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        // Set before any screen is built, so any read of the property during the test finds the
        // local cloud's host.
        System.setProperty("het.weibo.host", cloud.getHost());
    }

    @After
    public void tearDown() {
        System.clearProperty("het.weibo.host");
        AccountCloud.stop(cloud);
    }

    @Test
    public void registeredPlatformsShowAndQqThenWeiboFirstLoginsAskForPersonalInfo() throws Exception {
        // Only QQ and Sina are registered, so the screen is expected to hide the WeChat icon and
        // show the other two.
        new HetThirdDelegate.Builder(RuntimeEnvironment.getApplication())
                .registerQQ("1105000001", "qq-secret")
                .registerSina("3000000001", "http://127.0.0.1/callback")
                .create();
        HetLoginActivity screen = Robolectric.buildActivity(HetLoginActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.iv_third_wx).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_third_qq).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_third_wb).getVisibility());

        for (int icon : new int[]{R.id.iv_third_qq, R.id.iv_third_wb}) {
            // The auth is cleared before each tap, so isLogin afterwards shows that this tap
            // logged in, not the one before it.
            TokenManager.getInstance().clearAuth();
            click(screen, icon);
            // Sign-in and the cloud calls run asynchronously, so the test waits for the screen to
            // start its next activity.
            await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            next(screen, SetPersonalInfoActivity.class);
            assertTrue(TokenManager.getInstance().isLogin());
            // The expected user type depends on the platform: "3" after QQ and "2" after Weibo.
            assertEquals(icon == R.id.iv_third_qq ? "3" : "2", HetUserManager.getInstance().getUserInfo().getType());
        }
    }
}
