package com.calsalio.hisap;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import com.calsalio.hisap.app.ApplianceApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up of the app as it starts: the cloud stand-in on 127.0.0.1 (het.host points at it) and
 * the manifest's ApplianceApplication created and started in the app's main process (tests run on a
 * plain Application, see robolectric.properties).
 */
final class AppCloud {
    private AppCloud() {
    }

    static ApplianceApplication start(CloudServer cloud) throws Exception {
        cloud.start();
        System.setProperty("het.host", cloud.getHost());
        Application test = RuntimeEnvironment.getApplication();
        test.getApplicationInfo().nativeLibraryDir = test.getCacheDir().getPath();
        ApplianceApplication app = (ApplianceApplication) Instrumentation.newApplication(ApplianceApplication.class, test.getBaseContext());
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(main));
        shadowOf(test).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.onCreate();
        return app;
    }

    static void stop(CloudServer cloud) {
        System.clearProperty("het.host");
        cloud.stop();
    }
}
