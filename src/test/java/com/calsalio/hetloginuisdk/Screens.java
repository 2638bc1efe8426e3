/*
 * Shared steps for the UI tests. next idles the main looper, takes the intent the given activity
 * last started, checks its class and builds that screen from it. type and click act on views by
 * id, and click also idles the looper so the work a tap posts gets run. login performs a user's
 * login on a new login screen after resetting the static click clock and thirdLogin, and returns
 * once the token is stored and the screen is finishing.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the account screens: follow the screen an activity opened, type, read toasts.
 */
final class Screens {
    private Screens() {
    }

    /** the screen that {@code from} started, created and shown; it must be of class {@code expected} */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Idling first lets work posted by an earlier click start its activity before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so it receives that intent's extras.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** logs in on the SDK's login screen, as a user does */
    static void login(String account, String password) throws Exception {
        Field last = FastClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The static click clock is pushed far back so this login click is not taken for a repeat.
        last.setLong(null, -10_000L);
        HetLoginActivity.thirdLogin = false;
        HetLoginActivity screen = Robolectric.buildActivity(HetLoginActivity.class).setup().get();
        type(screen, R.id.edt_input_phone_login, account);
        type(screen, R.id.edt_input_pass_login, password);
        click(screen, R.id.btn_login);
        // Returns only when both conditions hold, so the caller continues with a logged-in user
        // and a closing login screen.
        AccountCloud.await(() -> TokenManager.getInstance().isLogin() && screen.isFinishing());
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text sits in a custom view under toast_text; null means no toast has been
        // shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
