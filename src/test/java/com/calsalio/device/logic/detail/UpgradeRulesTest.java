/*
 * Checks that upgrade failures reach the page callback, one case after another on a shared list
 * that is cleared between cases. A WiFi upgrade whose progress answer reports status 3 fails after
 * showing 40. A BLE module with an OTA manager fails on a firmware URL that serves nothing. A BLE
 * module with no manager for the firmware fails at once with two messages. A module id with no
 * registration fails inside initUiUpgrade.
 */
package com.calsalio.device.logic.detail;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.ble.BleMultiplierRomsUpgradeModule;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upgrade failures reach the page: a module reporting failure, a firmware that cannot be downloaded,
 * a firmware with no upgrade manager for its chip, and a start without module or firmware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeRulesTest {
    private DeviceCloud cloud;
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
        // Progress 40 with upgradeStatus 3 is what the test expects to end in upgradeFailed after
        // one progress report.
        cloud.answer("/device/upgrade/confirm", "null")
                .answer("/device/upgrade/progress", "{\"progress\":40,\"upgradeStatus\":3}");
        // The BLE cases below need the Bluetooth manager initialised with the application.
        BluetoothDeviceManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    /**
     * initUiUpgrade runs inside this helper, so an unregistered module id throws from here, which
     * the last case relies on.
     */
    private DeviceDetailPresent presenter(int moduleId) throws Exception {
        DeviceDetailPresent presenter = new DeviceDetailPresent();
        presenter.setVM(null, new DeviceDetailModel());
        presenter.initUiUpgrade(RuntimeEnvironment.getApplication(), page, moduleId);
        return presenter;
    }

    /**
     * The device has no module id or type; only the module id passed to initUiUpgrade selects the
     * upgrade path.
     */
    private static DeviceBean device() {
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("dev1");
        bean.setMacAddress("C8:FD:19:4A:22:71");
        return bean;
    }

    private static FirmwareUpdateBean firmware(String json) {
        return GsonUtil.getInstance().toObject(json, FirmwareUpdateBean.class);
    }

    @Test
    public void failuresReachThePage() throws Exception {
        DeviceUpgradeManager.getInstance().register(31, new WiFiModuleUpgrade());
        DeviceDetailPresent wifi = presenter(31);
        wifi.startDeviceUpgrade(device(), firmware("{\"deviceVersionId\":7}"));
        // List.contains compares whole entries, so this waits for a failure line with nothing
        // after the prefix.
        runUntil(() -> seen.contains("failed "));
        // The first recorded entry must be the single progress report that came before the
        // failure.
        assertEquals("progress 40", seen.get(0));
        wifi.stopUpgrade();

        seen.clear();
        BleMultiplierRomsUpgradeModule ble = new BleMultiplierRomsUpgradeModule();
        // The Csr1024a06Manager is registered for OtaType.OTHER, so this module has a manager. The
        // firmware URL is a path the cloud never serves, so only the download can fail.
        ble.registerUpgradeModel(OtaType.OTHER, new Csr1024a06Manager());
        DeviceUpgradeManager.getInstance().register(41, ble);
        presenter(41).startDeviceUpgrade(device(), firmware("{\"filePath\":\"" + cloud.server.url("/rom/none.bin") + "\"}"));
        final String downloadFailed = "failed " + RuntimeEnvironment.getApplication().getString(com.calsalio.device.logic.R.string.device_upgrade_error_download);
        runUntil(() -> seen.contains(downloadFailed));

        seen.clear();
        DeviceUpgradeManager.getInstance().register(42, new BleMultiplierRomsUpgradeModule());
        // No OTA manager is registered, so the failure is reported synchronously: the assert runs
        // without pumping the looper and expects exactly two entries, the unknown-module message
        // followed by the no-firmware string.
        presenter(42).startDeviceUpgrade(device(), firmware("{\"pcbFilePath\":\"http://127.0.0.1/mcu.bin\"}"));
        assertEquals("[failed Unknown MCU Upgrade module!, failed " + RuntimeEnvironment.getApplication().getString(
                com.calsalio.device.logic.R.string.str_update_error_no_firmware) + "]", seen.toString());

        try {
            // Module 99 was never registered, so initUiUpgrade must throw IllegalArgumentException
            // with this exact message.
            presenter(99);
            fail("no module registered for 99");
        } catch (IllegalArgumentException expected) {
            assertEquals("moduleUpgradeFactory is null.", expected.getMessage());
        }
    }

    /**
     * Same polling as in FirmwareUpgradeTest, capped at 300 rounds, which is 30 s of looper time.
     */
    private static void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out: " , done.getAsBoolean());
    }
}
