/*
 * Checks ModuleManager dispatch with a callback that records each bind or error as text. The tests
 * cover a registered WiFi module reached by its module id and reported as WIFI, the exceptions and
 * error messages for a null product or an unregistered module id, and the lower limit on the scan
 * timeout. setUp initialises AppDelegate with the Robolectric application before any manager call.
 */
package com.calsalio.bind.logic.api.bind;

import android.app.Application;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.xlw.XlwModuleImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules ModuleManager's dispatch rests on: which module a product reaches, what a WiFi module
 * reports, and the errors (with their messages) for a missing product or module.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleManagerRulesTest {

    /**
     * Collects one line per callback, so a test can assert both which callbacks ran and in what
     * order.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;

    private final OnBindCallBack<DeviceProductBean> callback = new OnBindCallBack<DeviceProductBean>() {
        @Override
        public boolean onBind(DeviceProductBean data) {
            results.add("bind " + data.getModuleType());
            return true;
        }

        @Override
        public boolean onBindError(DeviceProductBean data, Throwable throwable) {
            results.add("error " + throwable.getMessage());
            return true;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the application a native library directory that exists, an existing directory
        // under Robolectric.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
    }

    /**
     * Builds a product with only the fields dispatch reads here: module id and bind type.
     */
    private static DeviceProductBean product(int moduleId, int bindType) {
        DeviceProductBean p = new DeviceProductBean();
        p.setModuleId(moduleId);
        p.setBindType(bindType);
        return p;
    }

    @Test
    public void wifiModuleIsReportedBoundAsWifi() throws Exception {
        ModuleManager manager = ModuleManager.getInstance();
        manager.registerModule(XlwModuleImpl.class, app);
        // Module id 6 with bind type 1 reaches the XLW module just registered, which reports
        // itself as WIFI through onBind.
        manager.dispatchBind(product(6, 1), callback);
        assertEquals("[bind WIFI]", results.toString());
        // a product without a module of its own never reaches id 1 unless it binds over BLE
        assertTrue(manager.getBleModule() instanceof BleModulesImpl);
        // Module id 70 counts as a hybrid or HeT AP module.
        assertTrue(manager.isHybridOrHeTAp(70));
    }

    @Test
    public void missingProductOrModuleThrowsWithReason() {
        ModuleManager manager = ModuleManager.getInstance();
        try {
            // A null product throws, and the manager keeps the localized null-object message.
            manager.dispatchBind(null, callback);
            fail();
        } catch (Exception e) {
            assertEquals(app.getString(R.string.bind_failed_obj_null), manager.getErrorMessage());
        }
        try {
            // No module is registered under id 99, so dispatch throws with its own message and
            // sets the not-found text.
            manager.dispatchBind(product(99, 1), callback);
            fail();
        } catch (Exception e) {
            assertEquals("Can not find module.", e.getMessage());
            assertEquals(app.getString(R.string.bind_failed_unfound_module), manager.getErrorMessage());
        }
        // Neither failure reached the callback: errors arrive only as exceptions and
        // getErrorMessage.
        assertEquals("[]", results.toString());
    }

    @Test
    public void timeoutsHaveAFloorOfTen() {
        ModuleManager manager = ModuleManager.getInstance();
        // A value below 10 is raised to 10, while 60 is kept as given, as the asserts below show.
        manager.setScanTimeout(3);
        manager.setBindTimeout(60);
        assertEquals(10, manager.getScanTimeout());
        assertEquals(60, manager.getBindTimeout());
        // a product's bind type is its BindMode's ordinal: 2 is BLE
        assertEquals(2, BindMode.BLE.ordinal());
    }
}
