package com.calsalio.hisap;

import android.os.Looper;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.ACache;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.ui.activity.ConceptActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cloud.CloudServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A1: the Application starts the SDKs in the app's main process; the splash asks for its
 * permissions and goes on to the intro on the first run, else to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {
    private CloudServer cloud;
    private ApplianceApplication app;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer("app-secret");
        app = AppCloud.start(cloud);
    }

    @After
    public void tearDown() {
        AppCloud.stop(cloud);
    }

    @Test
    public void applicationStartsSdksAndSplashGoesOn() {
        assertEquals(cloud.getHost(), AppGlobalHost.getHost());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("push registered", ACache.get(app).getAsString(JPushInterface.EXTRA_REGISTRATION_ID));

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ConceptActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ACache.get(app).put("isStarted", "1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
