/*
 * Signs in through AccountCloud and opens MyMsgActivity, which lists the message types the
 * CloudServer returns. One test taps a type-5 entry and expects OperateMsgActivity to start. The
 * other replaces the list with a type-9 entry through showMessageTypes and expects a tap on it to
 * start nothing. Both tests wait until the adapter and the laid-out children agree on exactly one
 * row before clicking.
 */
package com.calsalio.hisap;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.ui.activity.MyMsgActivity;
import com.calsalio.hisap.ui.activity.OperateMsgActivity;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre lists the cloud's message types; an operation message opens its list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        AccountCloud.logIn(cloud, PHONE);
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void operationMessageTypeOpensItsList() throws Exception {
        // The first argument, 5, is the message type the test treats as an operation message.
        cloud.addMessage(5, "Spring sale", 0, "http://127.0.0.1/sale");
        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_message_main);
        // Checking the laid-out child count as well as the adapter count ensures row 0 exists as a
        // view, so getChildAt(0) can be clicked.
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The click's result may be posted to the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OperateMsgActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownMessageTypeIsIgnored() throws Exception {
        cloud.addMessage(5, "Spring sale", 0, "http://127.0.0.1/sale");
        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_message_main);
        await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // the cloud stand-in only lists types 0..5, so a type-9 answer is handed to the screen as the presenter does
        activity.showMessageTypes(Collections.singletonList(new Gson().fromJson(
                "{\"messageType\":9,\"title\":\"Other\",\"description\":\"New kind\",\"createTime\":0}", MessageTypeBean.class)));
        // Waiting for the single row's title to read "Other" confirms the type-9 list has replaced
        // the type-5 one. Without this wait, the click could land on the old row.
        await(() -> list.getChildCount() == 1
                && "Other".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText()));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null next activity means tapping the unknown type started no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
