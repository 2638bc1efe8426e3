package com.calsalio.h5.sdk.biz;

import android.app.Application;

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
 * The page's alert: the button the user taps is the one the page is told of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5BridgeRulesTest {

    private static String tap(H5ComMsgActivity activity, int button) {
        final List<String> answers = new CopyOnWriteArrayList<>();
        H5BridgeInterfaceArchieve bridge = new H5BridgeInterfaceArchieve();
        bridge.bindActivityAndTitle(activity, activity.customTitle);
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
        assertEquals("[{\"confirm\":1}]", tap(activity, R.id.h5_dialog_confirm));
        assertEquals("[{\"cancel\":1}]", tap(activity, R.id.h5_dialog_cancel));
    }
}
