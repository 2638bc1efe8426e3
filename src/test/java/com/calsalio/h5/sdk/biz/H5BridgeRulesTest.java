/*
 * Drives H5BridgeInterfaceArchieve on a real H5ComMsgActivity. The bridge is bound to the activity
 * and its custom title view. showAlertView calls are answered by clicking a button in the latest
 * dialog. setNavigationBarTitle calls receive colors that are not colors. The alert checks read
 * the callback's answers right after the click, so they expect the answer to be delivered
 * synchronously.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.ui.H5ComMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The page's alert: the button the user taps is the one the page is told of; the page's title bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5BridgeRulesTest {

    /**
     * Binding passes the activity's customTitle view, which is the view the navigation bar calls
     * change.
     */
    private static H5BridgeInterfaceArchieve bridgeOn(H5ComMsgActivity activity) {
        H5BridgeInterfaceArchieve bridge = new H5BridgeInterfaceArchieve();
        bridge.bindActivityAndTitle(activity, activity.customTitle);
        return bridge;
    }

    /**
     * Shows an alert with "Later" as cancel text and "Now" as confirm text, clicks the given
     * button id in the most recent dialog, and returns every callback received, each failure and
     * completion prefixed so it differs from a success.
     */
    private static String tap(H5BridgeInterfaceArchieve bridge, int button) {
        final List<String> answers = new CopyOnWriteArrayList<>();
        bridge.showAlertView("Filter", "Replace the filter?", "true", "Later", null, "Now", "#FF0000",
                new IH5UiCallBack() {
                    @Override
                    public void onSucess(String msg) {
                        answers.add(msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        answers.add("failed " + msg);
                    }

                    @Override
                    public void onComplete(String msg) {
                        answers.add("complete " + msg);
                    }
                });
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return answers.toString();
    }

    @Test
    public void alertAnswersTheTappedButton() {
        H5ComMsgActivity activity = Robolectric.buildActivity(H5ComMsgActivity.class).setup().get();
        // Each tap yields exactly one success answer naming the tapped button with value 1, and no
        // completion or failure entry.
        assertEquals("[{\"confirm\":1}]", tap(bridgeOn(activity), R.id.h5_dialog_confirm));
        assertEquals("[{\"cancel\":1}]", tap(bridgeOn(activity), R.id.h5_dialog_cancel));
    }

    /** Catches a page's second alert getting no dialog and no answer after the first was answered. */
    @Test
    public void secondAlertShowsOnceTheFirstIsAnswered() {
        H5ComMsgActivity activity = Robolectric.buildActivity(H5ComMsgActivity.class).setup().get();
        H5BridgeInterfaceArchieve bridge = bridgeOn(activity);
        assertEquals("[{\"confirm\":1}]", tap(bridge, R.id.h5_dialog_confirm));
        // ShadowDialog.getLatestDialog must find the second alert's dialog here, or the cancel
        // click goes nowhere and the list stays empty.
        assertEquals("[{\"cancel\":1}]", tap(bridge, R.id.h5_dialog_cancel));
    }

    /** Catches a title or background color that is not a color crashing the page instead of being ignored. */
    @Test
    public void badColorsLeaveTheTitleBarAsItIs() {
        H5ComMsgActivity activity = Robolectric.buildActivity(H5ComMsgActivity.class).setup().get();
        H5BridgeInterfaceArchieve bridge = bridgeOn(activity);
        // Reading the color requires the title background to be a ColorDrawable; this value is
        // what both bad calls must leave in place.
        int background = ((ColorDrawable) activity.customTitle.getBackground()).getColor();
        // The invalid value goes first in one argument position and then in the other.
        bridge.setNavigationBarTitle("Filter", "blue!", null, null, null);
        bridge.setNavigationBarTitle("Filter", null, "blue!", null, null);
        assertEquals(background, ((ColorDrawable) activity.customTitle.getBackground()).getColor());
    }
}
