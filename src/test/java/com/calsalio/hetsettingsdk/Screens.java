/*
 * Test helpers for the settings screens, run under Robolectric. startApp rebuilds the app-wide
 * state (SDK host, login context, user manager, database, token and saved user) and must run
 * before any screen is built. The other helpers then drive and inspect screens: await pumps the
 * main looper until a condition holds, next checks the screen an activity started, row finds a
 * list row by its text, and toastText reads the newest toast.
 */
package com.calsalio.hetsettingsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the settings screens: the app started as an application does, pointed at a cloud
 * on this machine, with user u1 ("Me") logged in.
 */
final class Screens {
    private Screens() {
    }

    static void startApp(MockWebServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives nativeLibraryDir a folder that exists under the test application.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // Points the SDK at the mock server as host:port, before init runs.
        AppDelegate.setHostHttp(server.getHostName() + ":" + server.getPort());
        AppDelegate.init(app);
        HetLoginSDKContext.getInstance().setContext(app);
        // the user manager keeps the context it was first made with: a new test has a new application
        Field instance = HetUserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; clearing it makes the next
        // getInstance() build a manager around this test's application.
        instance.set(null, null);
        // The previous test's database is disposed first, and the user bean's model class is
        // registered before initActiveAndroid so its table exists for saveUserInfo below.
        ActiveAndroid.dispose();
        AppDelegate.addModelClass(HetUserInfoBean.class);
        AppDelegate.initActiveAndroid();
        // Any non-empty access token marks the session as logged in for the code under test.
        AuthModel auth = new AuthModel();
        auth.setAccessToken("token-1");
        TokenManager.getInstance().setAuthModel(auth);
        HetUserInfoBean me = new HetUserInfoBean();
        me.setUserId("u1");
        me.setUserName("Me");
        me.setAvatar("");
        // Saved last, once the database is open; the empty avatar keeps the saved user free of any
        // image address.
        HetUserManager.getInstance().saveUserInfo(me);
    }

    /**
     * Polls up to 500 rounds, each idling the main looper then sleeping 10 ms, so about 5 s plus
     * the idle work; the condition is checked once more after the loop so the assertion reports
     * "timed out" only if it is still false.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Each call consumes one queued intent from this activity's shadow; the returned intent can be
     * passed to Robolectric.buildActivity to open the next screen.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** the row of the list whose view `id` shows `text`, or null */
    static View row(RecyclerView list, int id, String text) {
        // Only the children the list has currently created are searched, and the first match is
        // returned; contentEquals lets styled text match a plain string.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** the text of the latest CommonToast */
    static String toastText() {
        // Looks the text up by the UI SDK's toast_text id inside the custom toast view; with no
        // toast shown getLatestToast gives null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.calsalio.ui.sdk.R.id.toast_text)).getText().toString();
    }
}
