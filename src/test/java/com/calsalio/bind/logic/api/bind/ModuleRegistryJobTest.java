package com.calsalio.bind.logic.api.bind;

import android.app.Application;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HeTSmartlinkImpl;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.xlw.XlwModuleImpl;
import com.elberen.cooee.CooeeModuleImpl;
import com.espressif.iot.esptouch.EsptouchModuleImpl;
import com.mediatek.elian.ElianModuleImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job B6: every module the app registers (ModuleManager.registerModule) and every built-in one
 * starts its configuration for a product of its module id and stops again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleRegistryJobTest {

    private final List<String> errors = new ArrayList<>();

    private final IDeviceDiscover<DeviceProductBean> discover = new IDeviceDiscover<DeviceProductBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onModuleFound(ModuleType moduleType) {
        }

        @Override
        public void onError(Throwable throwable) {
            errors.add(throwable.getMessage());
        }

        @Override
        public void onDevicesFound(DeviceProductBean... devices) {
        }

        @Override
        public void onFinish() {
        }
    };

    @Test
    public void everyRegisteredModuleStartsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        ModuleManager manager = ModuleManager.getInstance();
        Class[] registered = {com.calsalio.ap.HeTApModuleImpl.class, HeTSmartlinkImpl.class,
                com.calsalio.RealtekModuleImpl.class, XlwModuleImpl.class, ElianModuleImpl.class,
                EsptouchModuleImpl.class, CooeeModuleImpl.class};
        for (Class c : registered) {
            manager.registerModule(c, app);
        }
        // registered above: 28 HeT AP, 10, 4, 6, 5, 7, 20; built in: HanFeng v3/v7, HeT AP 70, AP 9,
        // hybrid 53, virtual gateway 74
        int[] wifiLike = {28, 10, 4, 6, 5, 7, 20, 3, 25, 11, 24, 29, 70, 9, 53, 74};
        SSidInfoBean router = new SSidInfoBean("home", "secret");
        List<String> started = new ArrayList<>();
        for (int moduleId : wifiLike) {
            DeviceProductBean product = new DeviceProductBean();
            product.setModuleId(moduleId);
            product.setBindType(1);
            product.setRadioCastName("HET");
            Boolean status = manager.startNetworkConfig(product, router, discover, app).toBlocking().first();
            started.add(moduleId + "=" + status);
            manager.stopNetworkConfig();
            manager.stopDiscovery(app);
        }
        assertEquals("[28=true, 10=true, 4=true, 6=true, 5=true, 7=true, 20=true, 3=true, 25=true, 11=true, "
                + "24=true, 29=true, 70=true, 9=true, 53=true, 74=true]", started.toString());
        // only the virtual gateway complains: no local server was found for it
        assertEquals("[server null]", errors.toString());
    }
}
