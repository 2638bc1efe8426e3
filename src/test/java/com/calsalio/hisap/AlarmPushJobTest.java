package com.calsalio.hisap;

import android.content.Intent;

import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.receiver.JPushReceiver;
import com.calsalio.hisap.ui.activity.menu.AlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A8 (ring from push): a cooking-clock push message opens the alarm screen with its clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushJobTest {

    @Test
    public void clockPushOpensTheAlarm() {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_TITLE, "菜谱" + RuntimeEnvironment.getApplication().getString(R.string.menu_alarm));
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"menuId\":3,\"name\":\"Soup\",\"minutes\":20,\"startTime\":\"2026-12-15 18:00:00\"}");
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        ClockBean clock = (ClockBean) alarm.getSerializableExtra("clock_bean");
        assertEquals(3, clock.getMenuId());
        assertEquals("Soup", clock.getName());
    }
}
