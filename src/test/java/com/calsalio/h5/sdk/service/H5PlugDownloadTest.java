/*
 * Tests how H5PlugManager.loadDevicePage obtains a product's H5 page, with H5PlugIntentService run
 * by hand on a worker thread against a stubbed cloud. With no local package, the service queries
 * app/cms/app/upgrade/get, downloads and unzips the package under filesDir/h5/<productId>, saves
 * the version, and posts the page folder on an RxManage success event keyed by product id. A valid
 * cache is handed on without a download while the newer version is offered in a dialog. A changed
 * folder combined with an answer that has no package url ends in the failure event.
 */
package com.calsalio.h5.sdk.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.device.DeviceCloud;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.biz.H5PlugManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plug package: loading a device page with no local package asks the cloud for the
 * product's package, downloads and unpacks it, and hands the page's local address on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5PlugDownloadTest {
    private DeviceCloud cloud;
    /**
     * Collects the success event payloads. Both tests register into it, and the second expects it
     * to hold only the cached-page event.
     */
    private final List<Object> pages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
    }

    @After
    public void tearDown() throws Exception {
        // RxManage is a singleton, so the success key is unregistered here; otherwise the action
        // stays registered across tests.
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS1024");
        cloud.stop();
    }

    /**
     * Builds an in-memory zip with one entry, page/index.html, which the service is expected to
     * unpack under h5/1024.
     */
    private static byte[] plugZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("page/index.html"));
            zip.write("<html>purifier</html>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void packageIsDownloadedUnpackedAndItsPageHandedOn() throws Exception {
        cloud.file("/plug/1024.zip", plugZip());
        cloud.answer("/app/cms/app/upgrade/get", "{\"mainVersion\":\"1.2.0\",\"url\":\""
                + cloud.server.url("/plug/1024.zip") + "\"}");
        // Event keys are the event name followed by the product id, here 1024.
        RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS1024", new Action1<Object>() {
            @Override
            public void call(Object o) {
                pages.add(o);
            }
        });
        DeviceBean device = new DeviceBean();
        device.setDeviceId("dev1");
        device.setProductId(1024);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5PlugManager.getInstance().loadDevicePage(activity, device);

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started service, so the test builds it and calls
        // onHandleIntent on its own thread, while the test thread polls for the event.
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(H5PlugIntentService.class.getName(), started.getComponent().getClassName());
        final H5PlugIntentService service = Robolectric.buildIntentService(H5PlugIntentService.class, started).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        // Waiting for the worker to exit as well ensures the saved version and files are complete
        // before the asserts run.
        DeviceCloud.await(() -> !pages.isEmpty() && !worker.isAlive());

        String url = ((H5DevicePageMessBean) pages.get(0)).getH5LocalPathUrl();
        File index = new File(app.getFilesDir(), "h5/1024/page/index.html");
        // The address handed on is the folder that holds index.html (h5/1024/page), not the file.
        assertEquals(index.getParent(), url);
        assertTrue(index.isFile());
        assertEquals("1.2.0", SharePreferencesUtil.getString(app, "H5_PRODUCTID_VERSION1024"));
        // The package query travels in the GET path, so it carries the product and device ids as
        // parameters.
        String query = cloud.last("/app/cms/app/upgrade/get").getPath();
        assertTrue(query, query.contains("productId=1024") && query.contains("deviceId=dev1"));
    }
    /**
     * Runs the next started H5PlugIntentService to completion on a worker thread, then idles the
     * main looper so events and dialogs posted from the worker are delivered before the caller
     * asserts.
     */
    private void runService(Application app) throws Exception {
        final Intent started = shadowOf(app).getNextStartedService();
        final H5PlugIntentService service = Robolectric.buildIntentService(H5PlugIntentService.class, started).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        DeviceCloud.await(() -> !worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validCacheIsUsedANewerVersionIsOfferedAndAMissingPackageFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds a cache: one 12-byte index.html, its folder as the stored URL, a stored size of 12
        // matching those bytes, and version 1.0.0.
        File page = new File(app.getFilesDir(), "h5/1024/page");
        page.mkdirs();
        java.nio.file.Files.write(new File(page, "index.html").toPath(), new byte[12]);
        SharePreferencesUtil.putString(app, "H5_PRODUCTID_URL_DEV1024", page.getAbsolutePath());
        SharePreferencesUtil.putLong(app, "H5_PRODUCTID_SIZE1024", 12);
        SharePreferencesUtil.putString(app, "H5_PRODUCTID_VERSION1024", "1.0.0");
        // The cloud offers 1.2.0 with an unreachable url and the release note "faster"; the cached
        // page must still be used and the note shown.
        cloud.answer("/app/cms/app/upgrade/get", "{\"mainVersion\":\"1.2.0\",\"url\":\"http://127.0.0.1/p.zip\","
                + "\"releaseNote\":\"faster\"}");
        final List<Object> failed = new CopyOnWriteArrayList<>();
        RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS1024", new Action1<Object>() {
            @Override
            public void call(Object o) {
                pages.add(o);
            }
        });
        DeviceBean device = new DeviceBean();
        device.setProductId(1024);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5PlugManager.getInstance().loadDevicePage(activity, device);
        runService(app);
        assertEquals(page.getAbsolutePath(),
                ((H5DevicePageMessBean) pages.get(0)).getH5LocalPathUrl());
        // The offer dialog's message must end with the release note.
        android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.calsalio.ui.sdk.R.id.common_dialog_message);
        assertTrue(String.valueOf(message.getText()), message.getText().toString().endsWith("faster"));
        // the cached package was kept: no download
        assertEquals("1.0.0", SharePreferencesUtil.getString(app, "H5_PRODUCTID_VERSION1024"));

        // a changed package folder is no longer trusted, and a cloud answer without a package fails
        java.nio.file.Files.write(new File(page, "extra.js").toPath(), new byte[3]);
        // This answer has a version but no url, so there is nothing to download.
        cloud.answer("/app/cms/app/upgrade/get", "{\"mainVersion\":\"1.2.0\"}");
        RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED1024", new Action1<Object>() {
            @Override
            public void call(Object o) {
                failed.add(o);
            }
        });
        H5PlugManager.getInstance().loadDevicePage(activity, device);
        runService(app);
        // The failure key is unregistered here, before the asserts, because tearDown only removes
        // the success key.
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED1024");
        // Exactly one failure event arrives, and its payload's string form must be exactly "0m0".
        assertEquals("[0m0]", failed.toString());
        // Still one page: the changed cache produced no second success event.
        assertEquals(1, pages.size());
    }
}
