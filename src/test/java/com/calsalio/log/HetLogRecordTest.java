/*
 * Robolectric tests of the log record: error lines, crashes and statistics end up as files under
 * HetLog/<name> in a temporary directory, and an upload posts those files to a local MockWebServer
 * and then empties the directory. Both tests first point HetLogRecord at the temporary folder and
 * call init before logging anything. The work is asynchronous, so every check goes through
 * waitFor, which polls the files until the expected text appears. read concatenates every file in
 * one subdirectory.
 */
package com.calsalio.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calsalio.basic.constact.AppGlobalHost;

import com.calsalio.log.statistic.StatisticManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HetLogRecordTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logsCrashesAndStatisticsGoToTheLogFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // Kept so the default handler can be restored once the crash part is done; otherwise the
        // handler from this test would stay in place for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init, so the crash handler set up by init receives this one as the
        // handler to forward to. passedOn then counts how many crashes were passed on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        String dir = tmp.getRoot().getAbsolutePath();
        // init has to run after setLogDirectory so that every file lands under tmp.
        HetLogRecord.getInstance().setLogDirectory(context, dir).init(context);

        // a burst: each line lands, none rewrites another away
        for (int i = 0; i < 12; i++) {
            // Twelve calls, with numbers 40 to 51 (i = 11 gives 51). They come fast enough that
            // writes may overlap.
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "bind failed " + (40 + i));
        }
        // 51 is the last line written. Once it appears, each earlier line must already be present.
        String bindLog = waitFor(dir, "DEVICE_BIND_ERROR", "bind failed 51");
        for (int i = 0; i < 12; i++) {
            // The trailing "\n" makes each match a whole line, so "bind failed 4" cannot pass as a
            // match for 40.
            assertTrue(bindLog, bindLog.contains("bind failed " + (40 + i) + "\n"));
        }

        IllegalStateException crash = new IllegalStateException("boom");
        // Calls whichever default handler init left in place. The test expects it to write
        // crash_log and hand the throwable on exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.setDefaultUncaughtExceptionHandler(original);
        String crashLog = read(dir, "crash_log");
        assertTrue(crashLog, crashLog.contains("boom") && crashLog.contains("IllegalStateException"));
        assertEquals(1, passedOn.size());

        StatisticManager.init(context, "test");
        StatisticManager.onPageStart("MainActivity");
        StatisticManager.onEvent("btn_login");
        // Sleeping past one second makes the page time at least 1, given that the second
        // tab-separated field counts whole seconds.
        Thread.sleep(1100);
        StatisticManager.onPageEnd("MainActivity");
        // the seconds spent on the page
        String pageLine = waitFor(dir, "page_temp", "MainActivity");
        // page_temp lines are tab-separated, with the page name first and the elapsed count in
        // field 1.
        long seconds = Long.parseLong(pageLine.split("\t")[1]);
        assertTrue(pageLine, seconds >= 1 && seconds < 10);
        waitFor(dir, "event_temp", "btn_login");
        // Moves the temp records into page_log and event_log. The page_log duration, in field 1,
        // must fall between 0 and 59999.
        StatisticManager.flushSession();
        String pageLog = waitFor(dir, "page_log", "MainActivity");
        // the session lasts from its first page to the flush
        long duration = Long.parseLong(pageLog.split("\t")[1]);
        assertTrue(pageLog, duration >= 0 && duration < 60000);
        String eventLog = waitFor(dir, "event_log", "btn_login");
        assertTrue(eventLog, eventLog.contains("Android\t"));
    }

    @Test
    public void uploadSendsTheZippedLogsThenDeletesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer cloud = new MockWebServer();
        // Exactly one response is queued, so only the first request gets this success body with
        // code 0.
        cloud.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":null}"));
        cloud.start();
        AppGlobalHost.setHost(cloud.url("/").toString());
        String dir = tmp.getRoot().getAbsolutePath();
        HetLogRecord.getInstance().setLogDirectory(context, dir).init(context);
        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "bind failed 42");
        waitFor(dir, "DEVICE_BIND_ERROR", "bind failed 42");

        // Only fires an intent. Robolectric does not run the service it names, so the test records
        // that intent and then drives LogUploadService by hand.
        HetLogRecord.getInstance().startUpload();
        // the service the manifest gives this action
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals("com.calsalio.log.action.startLogUploadService", started.getAction());
        // create followed by startCommand makes the service do its upload on this intent.
        Robolectric.buildService(LogUploadService.class, started).create().startCommand(0, 1);
        RecordedRequest upload = cloud.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("/v1/app/log/upload", upload.getPath());
        // The zip entry names appear in the raw body, so the entry path for the bind log can be
        // matched as text.
        assertTrue(upload.getBody().readUtf8().contains("DEVICE_BIND_ERROR/DEVICE_BIND_ERROR_"));
        // Up to 400 polls of 50 ms each (20 s) while the uploaded files are removed; read gives ""
        // once the directory is empty or gone.
        for (int i = 0; i < 400 && !read(dir, "DEVICE_BIND_ERROR").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("", read(dir, "DEVICE_BIND_ERROR"));
        cloud.shutdown();
    }

    /**
     * Rereads the directory every 50 ms for at most 400 rounds. It fails with the last content it
     * saw if the text never shows up, and otherwise returns the whole content.
     */
    private static String waitFor(String dir, String name, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 400 && !content.contains(text); i++) {
            Thread.sleep(50);
            content = read(dir, name);
        }
        assertTrue(name + ": " + content, content.contains(text));
        return content;
    }

    private static String read(String dir, String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        // listFiles returns null when the subdirectory does not exist yet, and that case yields
        // "".
        File[] files = new File(dir, "HetLog/" + name).listFiles();
        if (files != null) {
            for (File file : files) {
                sb.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
