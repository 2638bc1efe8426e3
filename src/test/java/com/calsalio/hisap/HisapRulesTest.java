package com.calsalio.hisap;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;

import com.calsalio.basic.utils.ACache;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.manager.MacIMEIBindHelper;
import com.calsalio.hisap.ui.activity.AdvertisementActivity;
import com.calsalio.hisap.ui.activity.SplashActivity;
import com.calsalio.hisap.ui.widget.refreshview.CHomeLoading;
import com.calsalio.hisap.ui.widget.refreshview.CusCommonLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the app's jobs rest on: which products bind by IMEI or MAC, the splash's advert branch, and
 * the app-wide loading dialog belonging to the screen that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HisapRulesTest {

    @Test
    public void bindTypeFourIsImeiAndSixIsMac() {
        MacIMEIBindHelper helper = MacIMEIBindHelper.getInstance();
        assertTrue(helper.isImeiType(4));
        assertFalse(helper.isImeiType(6));
        assertTrue(helper.isMacType(6));
        assertFalse(helper.isMacType(4));
        assertFalse(helper.isMacOrImeiType(1));
    }

    @Test
    public void splashShowsTheCachedAdvertAfterTheFirstRun() throws Exception {
        CloudServer cloud = AccountCloud.start();
        try {
            cloud.addAdv("110", "Spring sale", "http://127.0.0.1/cover.png", 3, 1);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ACache.get(RuntimeEnvironment.getApplication()).put("isStarted", "1");
            // the first launch caches the cloud's splash advert, the next one shows it
            Robolectric.buildActivity(SplashActivity.class).setup();
            AccountCloud.await(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsObject("advContentBean") != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // the first launch went on to the main screen
            }
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(AdvertisementActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AccountCloud.stop(cloud);
        }
    }

    /** The loading dialog shown for a second screen, once the first has closed, is built on the second screen, not the closed one. */
    @Test
    public void loadingForAnotherScreenGetsADialogOfItsOwn() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        CusCommonLoading.getInstance().showLoading(first.get(), "");
        first.get().finish();
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        CHomeLoading loading = CusCommonLoading.getInstance().showLoading(second, "");
        assertSame(second, ((ContextWrapper) loading.getContext()).getBaseContext());
    }
}
