package com.calsalio.hisap;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.ACache;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.ui.activity.ConceptActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.activity.SplashActivity;
import com.calsalio.log.HetLogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cloud.CloudServer;
import cn.jpush.android.api.JPushInterface;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Application starts the SDKs in the app's main process; the splash asks for its
 * permissions and goes on to the intro on the first run, else to the main screen. The log SDK writes
 * a crash to the crash log; the login screen offers SMS and third-party sign-in and logs in by password.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {
    private CloudServer cloud;
    private ApplianceApplication app;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(AppConstant.APP_SECRET);
        app = AppCloud.start(cloud);
    }

    @After
    public void tearDown() {
        AppCloud.stop(cloud);
    }

    @Test
    public void applicationStartsSdksAndSplashGoesOn() throws Exception {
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

        // the log SDK writes a crash
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = new File(HetLogRecord.getInstance().getLogDirectory(), "HetLog/crash_log").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom"));

        // the login screen offers SMS and third-party sign-in, and logs in by password
        cloud.addAccount("13800138000", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the screen started on its own
        }
        main.findViewById(R.id.rl_my_user).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        HetLoginActivity screen = Robolectric.buildActivity(HetLoginActivity.class, login).setup().get();
        assertTrue(screen.findViewById(R.id.tv_title_sms_login).isShown());
        assertTrue(screen.findViewById(R.id.rl_third_login).isShown());
        ((EditText) screen.findViewById(R.id.edt_input_phone_login)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.edt_input_pass_login)).setText("abc123");
        screen.findViewById(R.id.btn_login).performClick();
        await(() -> TokenManager.getInstance().isLogin());
    }
}
