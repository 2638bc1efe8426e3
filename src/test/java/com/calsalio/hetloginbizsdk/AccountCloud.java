package com.calsalio.hetloginbizsdk;

import android.app.Application;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up shared by the account tests: the cloud stand-in on 127.0.0.1 with AppGlobalHost pointed at
 * it, the app's network/database/login SDK started as an application does, nobody logged in.
 */
public final class AccountCloud {
    public static final String SECRET = "app-secret";

    private AccountCloud() {
    }

    public static CloudServer start() throws Exception {
        CloudServer cloud = new CloudServer(SECRET);
        cloud.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.setHostHttp(cloud.getHostPort());
        AppDelegate.setAppId("10001");
        AppDelegate.setAppSecret(SECRET);
        AppDelegate.init(app);
        HetLoginSDKContext.getInstance().setContext(app);
        // the user manager keeps the context it was first made with: a new test has a new application
        Field instance = HetUserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActiveAndroid.dispose();
        AppDelegate.addModelClass(HetUserInfoBean.class);
        AppDelegate.initActiveAndroid();
        TokenManager.getInstance().clearAuth();
        return cloud;
    }

    public static void stop(CloudServer cloud) {
        ActiveAndroid.dispose();
        cloud.stop();
    }

    /**
     * Registers the phone (password abc123) on the cloud and logs it in, as a returning user is.
     */
    public static void logIn(CloudServer cloud, String phone) throws InterruptedException {
        cloud.addAccount(phone, "abc123");
        new LoginApi().login("", phone, "abc123")
                .subscribe(r -> TokenManager.getInstance().setAuthModel(r.getData()), Throwable::printStackTrace);
        await(() -> TokenManager.getInstance().isLogin());
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from io threads), 10 s at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
