/*
 * Covers the cooking-clock push and the alarm screens under Robolectric. AlarmTones stands in for
 * MediaStore's audio table, and setUp registers it under the MediaStore authority and gives
 * ShadowMediaPlayer a 60-second entry for each tone URI, so the screens can look up and play the
 * tones. Each push test hands JPushReceiver an intent directly, reads the screen it started from
 * the application's shadow and builds that screen from the intent. NoAlarmTones replaces the
 * provider in one test to show that an alarm without any tone still closes.
 */
package com.calsalio.hisap;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.model.menu.MenuDetailBean;
import com.calsalio.hisap.receiver.JPushReceiver;
import com.calsalio.hisap.ui.activity.MyMsgActivity;
import com.calsalio.hisap.ui.activity.menu.AlarmActivity;
import com.calsalio.hisap.ui.activity.menu.AlarmSettingActivity;
import com.calsalio.hisap.ui.activity.menu.MenuDetailActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cooking-clock push message opens the alarm screen, which rings the clock's tone and
 * shows the clock; the alarm setting screen offers the phone's alarm tones.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushJobTest {

    /** The phone's alarm tones, as MediaStore's audio table of the internal volume holds them. */
    public static class AlarmTones extends ContentProvider {
        /**
         * Row ids are index + 1, so the second title, the one the test clocks name as their bell,
         * is id 2.
         */
        static final String[] TITLES = {"晨曦", "清风"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // With no projection the cursor gets the two columns this provider knows.
            String[] columns = projection != null ? projection : new String[]{"_id", "title"};
            MatrixCursor cursor = new MatrixCursor(columns);
            String last = uri.getLastPathSegment();
            for (int i = 0; i < TITLES.length; i++) {
                if (!"internal".equals(uri.getPathSegments().get(0))
                        || !"media".equals(last) && !String.valueOf(i + 1).equals(last)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    String column = columns[c];
                    // Each requested column gets a value by its name: "_id" gets i + 1, names
                    // starting with "title" get the tone's title, a quoted literal gets its text
                    // without the quotes (a column "\"x\"" yields x), names starting with "is_"
                    // get 1, and any other column is null.
                    row[c] = column.equals("_id") ? (Object) (i + 1)
                            : column.startsWith("title") ? TITLES[i]
                            : column.startsWith("\"") ? column.replace("\"", "")
                            : column.startsWith("is_") ? (Object) 1 : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same audio type.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only for the tests: writes change nothing and report no row.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A phone without alarm tones. */
    public static class NoAlarmTones extends AlarmTones {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Keeps the requested columns but returns no rows, so any tone lookup finds nothing.
            return new MatrixCursor(projection != null ? projection : new String[]{"_id", "title"});
        }
    }

    @Before
    public void setUp() {
        ProviderInfo media = new ProviderInfo();
        // Registering under MediaStore.AUTHORITY sends the app's content-resolver queries for
        // media URIs to AlarmTones.
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(AlarmTones.class).create(media);
        // ShadowMediaPlayer can prepare only data sources it has been given info for; each tone
        // URI .../media/1 and .../media/2 gets 60000 ms of duration and no preparation delay.
        for (int i = 1; i <= AlarmTones.TITLES.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(i))),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void clockPushOpensTheAlarm() {
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // The title is the app's menu_alarm string with a prefix, as the receiver expects for a
        // clock message.
        push.putExtra(JPushInterface.EXTRA_TITLE, "菜谱" + RuntimeEnvironment.getApplication().getString(R.string.menu_alarm));
        // The extra carries the clock as JSON: recipe id 3, 20 minutes, and the bell named like
        // the second provider tone.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"menuId\":3,\"name\":\"Soup\",\"minutes\":20,\"startTime\":\"2026-12-15 18:00:00\",\"bell\":\"清风\"}");
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        // The receiver starts the screen from the application context, so the intent is queued on
        // the application's shadow.
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        ClockBean clock = (ClockBean) alarm.getSerializableExtra("clock_bean");
        assertEquals(3, clock.getMenuId());
        assertEquals("Soup", clock.getName());

        AlarmActivity ringing = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
        assertEquals("Soup", ((TextView) ringing.findViewById(R.id.alarm_title_tv)).getText().toString());
        // The content line is built from the clock's 20 minutes.
        assertEquals("20分钟倒计时结束", ((TextView) ringing.findViewById(R.id.alarm_content_tv)).getText().toString());
        // Confirming stops the alarm and finishes the screen.
        ringing.findViewById(R.id.sound_comfrim).performClick();
        assertTrue(ringing.isFinishing());

        // "查看菜谱" opens the clock's recipe
        AlarmActivity again = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
        // Built again from the same intent because the first one has finished; cancel opens the
        // recipe with the clock's menuId 3 as menu_id.
        again.findViewById(R.id.sound_cancel).performClick();
        Intent recipe = shadowOf(again).getNextStartedActivity();
        assertEquals(MenuDetailActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(3, recipe.getIntExtra("menu_id", 0));
    }

    @Test
    public void alarmSettingOffersThePhonesAlarmTones() {
        // A bare Activity is enough as the caller, since start only needs a context to launch
        // from.
        Activity menuPage = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // Both beans come from JSON so only the fields the screen reads are set.
        AlarmSettingActivity.start(menuPage, gson.fromJson("{\"menuId\":3,\"name\":\"Soup\"}", MenuDetailBean.class),
                gson.fromJson("{\"menuId\":3,\"name\":\"Soup\",\"minutes\":20,\"startTime\":\"2026-12-15 18:00:00\",\"bell\":\"清风\"}", ClockBean.class));
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class,
                shadowOf(menuPage).getNextStartedActivity()).setup().get();
        TextView sound = setting.findViewById(R.id.item_sound_setting).findViewById(R.id.item_content_tv);
        // The sound row shows the clock's bell name.
        assertEquals("清风", sound.getText().toString());

        setting.findViewById(R.id.item_time_setting).performClick();
        // The time item opens a dialog; its confirm button must close it.
        ShadowDialog.getLatestDialog().findViewById(R.id.sound_comfrim).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openedNotificationWithoutExtrasOpensTheMessages() {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_ALERT, "New message");
        // An opened notification without an extras JSON goes to the message list.
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        assertEquals(MyMsgActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmOnAPhoneWithoutTonesCanBeDismissed() {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registered after setUp's provider under the same authority, so this test's media queries
        // find no tones.
        Robolectric.buildContentProvider(NoAlarmTones.class).create(media);
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_TITLE, "菜谱" + RuntimeEnvironment.getApplication().getString(R.string.menu_alarm));
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"menuId\":3,\"name\":\"Soup\",\"minutes\":20,\"startTime\":\"2026-12-15 18:00:00\",\"bell\":\"清风\"}");
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        AlarmActivity ringing = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // With no tone to ring, confirming still finishes the screen.
        ringing.findViewById(R.id.sound_comfrim).performClick();
        assertTrue(ringing.isFinishing());
    }
}
