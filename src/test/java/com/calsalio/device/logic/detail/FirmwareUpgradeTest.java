/*
 * Runs a WiFi module firmware upgrade through DeviceDetailPresent against a stubbed cloud that
 * answers confirm, progress and confirmSuccess. Each IDeviceUpgrade callback is recorded as a
 * string. The required order is: register the module with DeviceUpgradeManager, call initUiUpgrade
 * for that module id, then call startDeviceUpgrade. runUntil then advances the main looper until
 * success is recorded, and the test checks the progress line and the confirm request's body.
 */
package com.calsalio.device.logic.detail;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A WiFi module upgrade (confirm, progress polling, confirm success), reported to the page
 * (the BLE upgrade is tried from the detail page, in DeviceDetailActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpgradeTest {
    private DeviceCloud cloud;
    /**
     * Shared by the page callbacks and the assertions; thread-safe because callbacks may add from
     * threads other than the test thread.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final IDeviceUpgrade page = new IDeviceUpgrade() {
        @Override
        public void upgradeProgress(int progress) {
            seen.add("progress " + progress);
        }

        @Override
        public void upgradeSuccess() {
            seen.add("success");
        }

        @Override
        public void upgradeFailed(Throwable e) {
            seen.add("failed " + e.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
        // A progress answer of 100 with upgradeStatus 2 is what the test expects to end in
        // upgradeSuccess.
        cloud.answer("/device/upgrade/confirm", "null")
                .answer("/device/upgrade/progress", "{\"progress\":100,\"upgradeStatus\":2}")
                .answer("/device/upgrade/confirmSuccess", "\"ok\"");
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    private DeviceDetailPresent presenter() {
        DeviceDetailPresent presenter = new DeviceDetailPresent();
        // The presenter gets no view, only a fresh model; results reach the test through the page
        // callback given to initUiUpgrade.
        presenter.setVM(null, new DeviceDetailModel());
        return presenter;
    }

    private static DeviceBean device(int moduleId) {
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev1");
        bean.setModuleId(moduleId);
        bean.setModuleType(1);
        bean.setMacAddress("C8:FD:19:4A:22:71");
        return bean;
    }

    @Test
    public void wifiUpgradeRunsToSuccess() throws Exception {
        // The manager is a singleton keyed by module id, and initUiUpgrade looks the id up; an
        // unregistered id throws (see UpgradeRulesTest), so registration must come first.
        DeviceUpgradeManager.getInstance().register(30, new WiFiModuleUpgrade());
        DeviceDetailPresent wifi = presenter();
        wifi.initUiUpgrade(RuntimeEnvironment.getApplication(), page, 30);
        // The firmware bean carries only deviceVersionId 7, which must reappear in the confirm
        // request.
        wifi.startDeviceUpgrade(device(30), GsonUtil.getInstance().toObject("{\"deviceVersionId\":7}", FirmwareUpdateBean.class));
        runUntil(() -> seen.contains("success"));
        assertTrue(seen.toString(), seen.contains("progress 100"));
        String confirm = cloud.last("/device/upgrade/confirm").getBody().clone().readUtf8();
        assertTrue(confirm, confirm.contains("deviceVersionType=1") && confirm.contains("deviceVersionId=7"));
        wifi.stopUpgrade();
    }

    /**
     * Each round advances the main looper by 100 ms of virtual time and sleeps 5 ms so background
     * HTTP work can finish. 600 rounds give 60 s of looper time before the final assert reports a
     * timeout.
     */
    private static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
