/*
 * Runs the update check against a MockWebServer. Its dispatcher answers the version query with
 * whatever versionReply holds at that moment, serves fixed bytes as the APK and returns a bare
 * success code for any other path. The installed versionCode is forced to 3. The tests then call
 * checkUpdate or requestVersion and wait for dialogs, preferences or listener calls by idling the
 * main looper in a polling loop, then click through the dialogs. Robolectric only records started
 * services, so the download service is built and started by hand from the recorded Intent.
 */
package com.calsalio.version.lib.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.ui.service.HetUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CheckUpdate against a cloud on this machine (MockWebServer, reached through AppGlobalHost).
 * The installed app is version 3.
 */
@RunWith(RobolectricTestRunner.class)
public class HetVersionUpdateManagerTest {
    /**
     * Fixed payload served as the APK; its length is later compared with the size of the saved
     * file.
     */
    static final byte[] APK = "apk-bytes".getBytes();

    MockWebServer server = new MockWebServer();
    /**
     * Written on the test thread and read on the server's dispatcher thread, hence volatile; each
     * test sets it before it triggers a request.
     */
    volatile String versionReply;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/v1/app/cms/app/upgrade/get")) {
                    return json(versionReply);
                }
                if (path.equals("/apk/hisap.apk")) {
                    return new MockResponse().setBody(new okio.Buffer().write(APK));
                }
                // Any other path gets a plain success reply.
                return json("{\"code\":0}");
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // Points the app's HTTP host at the mock server as host:port, before AppDelegate.init
        // runs.
        AppDelegate.setHostHttp(server.getHostName() + ":" + server.getPort());
        AppDelegate.init(app);
        // With version 3 installed, a reply with mainVersion 4 or 5 is newer and 3 is not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Builds a version reply whose url points back at this server's APK path; the tests below
     * treat status 1 as an optional update and 2 as a mandatory one.
     */
    String version(String mainVersion, String status) {
        return "{\"code\":0,\"data\":{\"mainVersion\":\"" + mainVersion + "\",\"externalVersion\":\"2.1.0\","
                + "\"releaseNote\":\"Faster start\",\"status\":\"" + status + "\",\"appName\":\"Hisap\","
                + "\"url\":\"" + server.url("/apk/hisap.apk") + "\"}}";
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, about 10 seconds of sleep in all, idling the main looper each
        // round so that callbacks posted from network threads get to run; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    Dialog awaitDialog(Dialog previous) throws InterruptedException {
        // Waits for a showing dialog that is not the one passed in, so each step waits for its own
        // new dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndThenInstalled() throws Exception {
        // mainVersion 4 over installed 3 with status 1 is an optional update, so the cancel button
        // stays visible.
        versionReply = version("4", "1");
        HetVersionUpdateManager.getInstance().checkUpdate(activity);

        Dialog dialog = awaitDialog(null);
        assertEquals("新版本2.1.0", text(dialog, com.calsalio.ui.sdk.R.id.common_dialog_title));
        assertEquals("Faster start", text(dialog, com.calsalio.ui.sdk.R.id.common_dialog_message));
        assertEquals(View.VISIBLE, dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_cancel).getVisibility());
        dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();

        // Confirming starts the download service instead of downloading in place; the recorded
        // Intent is used below to start that service by hand.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(HetUpdateService.class.getName(), download.getComponent().getClassName());
        final List<Object> events = new ArrayList<>();
        // Subscribes to the download event before the service starts, so the event cannot fire
        // before anyone listens.
        com.calsalio.basic.base.RxManage.getInstance().register("het_event_update_download", events::add);
        Robolectric.buildService(HetUpdateService.class, download).create().startCommand(0, 1);
        // The download is done once the service has stored the APK path in preferences and the
        // event has arrived.
        await(() -> SharePreferencesUtil.getString(activity, "apkUri") != null && !events.isEmpty());
        File apk = new File(SharePreferencesUtil.getString(activity, "apkUri"));
        // The file is named after the package and externalVersion, while the saved appVersion is
        // the mainVersion, 4.
        assertEquals("com.calsalio.hisap-2.1.0.apk", apk.getName());
        assertEquals(APK.length, apk.length());
        assertEquals(4, SharePreferencesUtil.getInt(activity, "appVersion"));
        // the download's end asks to install now
        dialog = awaitDialog(dialog);
        assertEquals("新版本已下载完成，是否立即安装？", text(dialog, com.calsalio.ui.sdk.R.id.common_dialog_message));
        dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // the same version again: it is on the phone, so the dialog offers to install it
        HetVersionUpdateManager.getInstance().checkUpdate(activity);
        dialog = awaitDialog(dialog);
        assertEquals("安装", text(dialog, com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm));
        dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installing goes through a content URI with the read grant flag, typed as an Android
        // package archive.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void mandatoryUpdateCannotBeRefused() throws Exception {
        // mainVersion 5 with status 2 is a mandatory update, so the dialog cannot be cancelled and
        // shows no cancel button.
        versionReply = version("5", "2");
        HetVersionUpdateManager.getInstance().checkUpdate(activity);

        Dialog dialog = awaitDialog(null);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_cancel).getVisibility());
        dialog.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        // The chosen version reaches the service as a Serializable extra that keeps its status.
        assertEquals("2", ((AppVersionBean) download.getSerializableExtra("appVersion")).getStatus());
    }

    @Test
    public void onlyAHigherMainVersionIsAnUpdate() throws Exception {
        final List<String> errors = new ArrayList<>();
        HetVersionUpdateManager.OnAppVersionListenr listener = new HetVersionUpdateManager.OnAppVersionListenr() {
            @Override
            public void onSuccess(AppVersionBean result) {
                errors.add("update " + result.getMainVersion());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                errors.add(errorCode + " " + errorMsg);
            }
        };
        // The same mainVersion as the installed one is no update, and it is reported through
        // onError as -1234.
        versionReply = version("3", "1");
        HetVersionUpdateManager.getInstance().requestVersion(activity, listener);
        // Each request waits for its own listener call before the next reply is set, because the
        // dispatcher reads versionReply only when a request arrives.
        await(() -> errors.size() == 1);
        // A reply with no data is reported the same way as no newer version.
        versionReply = "{\"code\":0}";
        HetVersionUpdateManager.getInstance().requestVersion(activity, listener);
        await(() -> errors.size() == 2);
        // A server error code and its msg reach onError unchanged.
        versionReply = "{\"code\":100022800,\"msg\":\"no app\"}";
        HetVersionUpdateManager.getInstance().requestVersion(activity, listener);
        await(() -> errors.size() == 3);

        assertEquals("-1234 已是最新版本", errors.get(0));
        assertEquals("-1234 已是最新版本", errors.get(1));
        assertEquals("100022800 no app", errors.get(2));
        // Confirms that the requests did reach the mock server.
        assertNotNull(server.takeRequest());
    }
}
