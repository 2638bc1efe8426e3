package com.calsalio.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calsalio.log.crash.CrashHandler;
import com.calsalio.log.statistic.StatisticManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HetLogRecordTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logsCrashesAndStatisticsGoToTheLogFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        String dir = tmp.getRoot().getAbsolutePath();
        HetLogRecord.getInstance().setLogDirectory(context, dir).init(context);
        // the app installs the handler a second time (ApplianceApplication)
        CrashHandler.getInstance().init();

        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "bind failed 42");
        waitFor(dir, "DEVICE_BIND_ERROR", "bind failed 42");

        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.setDefaultUncaughtExceptionHandler(original);
        String crashLog = read(dir, "crash_log");
        assertTrue(crashLog, crashLog.contains("boom") && crashLog.contains("IllegalStateException"));
        assertEquals(1, passedOn.size());

        StatisticManager.init(context, "test");
        StatisticManager.onPageStart("MainActivity");
        StatisticManager.onEvent("btn_login");
        waitFor(dir, "page_temp", "MainActivity");
        waitFor(dir, "event_temp", "btn_login");
        StatisticManager.flushSession();
        waitFor(dir, "page_log", "MainActivity");
        String eventLog = waitFor(dir, "event_log", "btn_login");
        assertTrue(eventLog, eventLog.contains("Android\t"));
    }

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
        File[] files = new File(dir, "HetLog/" + name).listFiles();
        if (files != null) {
            for (File file : files) {
                sb.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
