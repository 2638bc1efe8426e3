/*
 * Checks three wheel rules in Robolectric. A WheelView ignores out-of-range selections, moves one
 * item per dragged row and clamps at its ends. The time dialog draws its selected hour in the
 * middle third of its wheel. The date dialog shrinks its month and day lists to the chosen month
 * and to today. Each test uses the plain Activity built in setUp as its Context.
 */
package com.calsalio.ui.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the wheel dialogs rest on: a wheel's item range, and the date dialog's limits.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void wheelStaysWithinItsItemsAndDragsRowByRow() {
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new SimpleWheelViewAdapter(activity, wheel,
                Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // Neither 10, one past the last index, nor -1 changes the selection or fires the listener,
        // so the first recorded change is 0>3.
        wheel.setCurrentItem(10);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(3);
        // The width is fixed at 200 and the height is left unspecified, so getMeasuredHeight holds
        // the wheel's own height for the row size below.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        // Treats the wheel's height as five rows; the drags below are measured in this unit.
        int row = wheel.getMeasuredHeight() / 5;

        // up by two rows and a bit: two items on; then far past the end: the last item
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // Dragging up 2.2 rows from item 3 lands on 5: the extra fifth of a row is not enough to
        // step a third item.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500 - 2 * row - row / 5, 0));
        assertEquals(5, wheel.getCurrentItem());
        // -5000 is far more than the rows left, so the selection stops at 9, the last index,
        // instead of running past it.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, -5000, 0));
        assertEquals(9, wheel.getCurrentItem());

        // a new adapter keeps the number; the dialogs move it into range themselves
        wheel.setViewAdapter(new SimpleWheelViewAdapter(activity, wheel, Arrays.asList("a", "b")));
        assertEquals(9, wheel.getCurrentItem());
        wheel.setCurrentItem(1);
        // Each change is recorded as old>new. The adapter swap adds no entry, and 1 is in range of
        // the two-item adapter, so it reports 9>1.
        assertEquals(Arrays.asList("0>3", "3>5", "5>9", "9>1"), changes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeDialogDrawsTheHourInItsMiddleRow() {
        CommonTimeDialog time = new CommonTimeDialog(activity);
        time.setHour(7);
        time.show();
        // Idling the main looper runs the work posted by show, so the dialog's views are laid out
        // and have a size before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = (WheelView) time.findViewById(R.id.base_wheel_view_1);
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        // The wheel is taken as three rows; the scan covers the middle one, inset 3 pixels at top
        // and bottom to skip the row edges.
        int row = wheel.getHeight() / 3;
        int inked = 0;
        for (int y = row + 3; y < 2 * row - 3; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                inked += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        // Any pixel that is not fully transparent counts as ink; more than 20 shows that something
        // was drawn in the middle row.
        assertTrue("the hour is drawn", inked > 20);
    }

    @Test
    public void dateDialogKeepsDaysWithinTheMonthAndNothingAfterToday() {
        // Starts at 31 January 2001, with months and days passed 1-based. February 2001 has 28
        // days, so day 31 must be pulled back to index 27, which is day 28.
        CommonDateDialog dialog = new CommonDateDialog(activity, 2001, 1, 31);
        dialog.setMonth(2);
        assertEquals(28, dialog.wheelView3.getViewAdapter().getItemsCount());
        assertEquals(27, dialog.wheelView3.getCurrentItem());
        // 2000 is a leap year (it is divisible by 400), so February grows to 29 days.
        dialog.setYear(2000);
        assertEquals(29, dialog.wheelView3.getViewAdapter().getItemsCount());

        Calendar today = Calendar.getInstance();
        // Choosing the current year limits the months to those up to now and the days to those up
        // to today, and the test expects both wheels to end on today.
        dialog.setYear(today.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.MONTH) + 1, dialog.wheelView2.getViewAdapter().getItemsCount());
        assertEquals(today.get(Calendar.MONTH), dialog.wheelView2.getCurrentItem());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.wheelView3.getViewAdapter().getItemsCount());
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1, dialog.wheelView3.getCurrentItem());
        // the year list ends this year
        assertEquals(today.get(Calendar.YEAR) - 1900 + 1, dialog.wheelView1.getViewAdapter().getItemsCount());

        // Out-of-range input is refused with IllegalArgumentException rather than clamped.
        try {
            dialog.setYear(1899);
            fail("a year before 1900 is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            dialog.setDay(0);
            fail("day 0 is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
