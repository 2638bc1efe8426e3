package com.calsalio.hisap;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.service.H5PlugIntentService;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hisap.ui.activity.DeviceDetailActivity;
import com.calsalio.hisap.ui.activity.H5IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A5: the device page loads the product's H5 package from the cloud into its web view; the
 * detail page renames the bound device on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePageJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        cloud.addAccount(PHONE, "abc123");
        cloud.addDevice(PHONE, "d-1", "Kettle", 1024);
        new LoginApi().login("", PHONE, "abc123")
                .subscribe(r -> TokenManager.getInstance().setAuthModel(r.getData()), Throwable::printStackTrace);
        await(() -> TokenManager.getInstance().isLogin());
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    private static DeviceBean kettle() {
        DeviceBean device = new DeviceBean();
        device.setDeviceId("d-1");
        device.setDeviceName("Kettle");
        device.setProductId(1024);
        device.setShare(2);
        return device;
    }

    @Test
    public void devicePageLoadsThePackageAndDetailRenames() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("page/index.html"));
            out.write("<html>kettle</html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        cloud.addPlug(1024, zip.toByteArray());
        H5IndexActivity page = Robolectric.buildActivity(H5IndexActivity.class,
                new Intent().putExtra("device_bean", kettle())).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent plug = shadowOf(app).getNextStartedService();
        H5PlugIntentService service = Robolectric.buildIntentService(H5PlugIntentService.class, plug).create().get();
        java.lang.reflect.Method handle = H5PlugIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, plug);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        WebView web = webView(page.findViewById(R.id.rl_h5_container));
        await(() -> !worker.isAlive() && shadowOf(web).getLastLoadedUrl() != null);
        File index = new File(app.getFilesDir(), "h5/1024/page/index.html");
        assertTrue(index.isFile());
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());

        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("device_bean", kettle())).setup().get();
        detail.findViewById(R.id.itemview_name).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_name)).setText("Tea kettle");
        dialog.findViewById(R.id.ok).performClick();
        await(() -> cloud.devices(PHONE).get(0).contains("\"deviceName\":\"Tea kettle\""));
        await(() -> "Tea kettle".contentEquals(((TextView) detail.findViewById(R.id.tv_device_name)).getText()));
    }

    private static WebView webView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
        }
        return null;
    }
}
