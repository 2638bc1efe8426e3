/*
 * Starts AppCloud with a CloudServer that knows one robot answer, signs in, and opens
 * MainActivity's My tab. It then uses the VoiceMessageFragment held in fl_layout_menu to send
 * "hello" and waits for the answer to appear in the fragment's message list. The shows helper lays
 * the message list out and looks for a row whose text contains the given string.
 */
package com.calsalio.hisap;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.fragment.VoiceMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice robot in the My tab's side menu sends a typed question and shows the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRobotJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(com.calsalio.hisap.constant.AppConstant.APP_SECRET);
        AppCloud.start(cloud);
        // Login uses the same cloud that AppCloud was started with, so the robot request goes out
        // as a signed-in user.
        AccountCloud.logIn(cloud, PHONE);
    }

    @After
    public void tearDown() {
        AppCloud.stop(cloud);
    }

    @Test
    public void typedQuestionGetsTheRobotsAnswer() throws Exception {
        cloud.addRobotAnswer("hello", "Hi, how can I help?");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        // Idling after the tab click lets the My tab's fragments attach. Without it,
        // findFragmentById could return null and getView would fail.
        shadowOf(Looper.getMainLooper()).idle();
        VoiceMessageFragment robot = (VoiceMessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_layout_menu);
        EditText input = robot.getView().findViewById(R.id.et_fragment_voice_message_input);
        input.setText("hello");
        robot.getView().findViewById(R.id.tv_fragment_voice_message_send).performClick();
        RecyclerView messages = robot.getView().findViewById(R.id.recycler_fragment_voice_robot_message);
        // The answer arrives asynchronously, so await keeps re-laying-out the list until a row
        // contains the text.
        await(() -> shows(messages, "Hi, how can I help?"));
    }

    /** a message row on screen shows this text */
    private static boolean shows(RecyclerView messages, String text) {
        // Measuring with spec 0 and laying out into a 480×3000 box binds the rows. Matching uses
        // contains, so a row that wraps the answer in other text still counts.
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 3000);
        for (int i = 0; i < messages.getChildCount(); i++) {
            android.widget.TextView view = messages.getChildAt(i).findViewById(R.id.tv_item_voice_robot_text);
            if (view != null && view.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
