package com.calsalio.hisap;

import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.hisap.constant.AppConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static org.junit.Assert.assertTrue;

/**
 * The WiFi-config modules that the app registers at its start leave the built-in BLE module
 * under its own id, so the BLE bind finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindModulesJobTest {
    private final CloudServer cloud = new CloudServer(AppConstant.APP_SECRET);

    @After
    public void tearDown() {
        AppCloud.stop(cloud);
    }

    @Test
    public void bleModuleStaysAfterTheAppStarts() throws Exception {
        AppCloud.start(cloud);
        assertTrue(ModuleManager.getInstance().getBleModule() instanceof BleModulesImpl);
    }
}
