/*
 * Checks the records screen, its date-picker popup and the water chart against a dispatcher that
 * answers by path. Three endpoints get JSON built from the current date; every other path gets an
 * empty array. Each path is also recorded in paths, so the test can wait for a given request.
 * RecyclerView rows are measured and laid out by hand before their holders are read. The calendar
 * tap is aimed from the grid's geometry.
 */
package com.calsalio.audioskin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.SkinCloud;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.fragment.WaterOilDayFragment;
import com.calsalio.audioskin.widget.LinearGrideView;
import com.calsalio.audioskin.widget.calendarview.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The day's skin records from the cloud, a record opened to its parts, a test day picked
 * in the date picker, and the day chart of water readings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkinTestRecodActivityTest {

    private SkinCloud cloud;
    /**
     * Month and day are written without leading zeros here, while firstOfMonth pads the month and
     * fixes the day to 01; each matches the text the dispatcher embeds.
     */
    private final String today = DateTime.formatDate(new Date(), "yyyy-M-d");
    private final String firstOfMonth = DateTime.formatDate(new Date(), "yyyy-MM-01");

    @Before
    public void setUp() throws Exception {
        cloud = new SkinCloud();
        // The dispatcher is installed before any activity exists, so every request from the
        // activities reaches it.
        cloud.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // dispatch runs on the server's thread while requested() iterates on the test
                // thread; paths is a CopyOnWriteArrayList for that reason.
                paths.add(path);
                String data = "[]";
                // Nose (12) is listed before forehead (11), so the later assertion that forehead
                // comes first shows the screen reorders parts rather than keeping the reply's
                // order.
                if (path.startsWith("/v1/app/chairdressing/skinMeasure/getHistorySkinDataByday")
                        && path.contains("deviceId=skin-1")) {
                    data = "[{\"measureTime\":\"" + today + " 08:05:09\",\"skinTypeDesc\":\"Dry skin\","
                            + "\"partMeasureVOs\":[{\"part\":12,\"water\":38.25,\"oil\":12,\"skinTypeName\":\"Dry\"},"
                            + "{\"part\":11,\"water\":41,\"oil\":15,\"skinTypeName\":\"Normal\"}]}]";
                } else if (path.startsWith("/v1/app/chairdressing/skinMeasure/getAllSkinTestRecord?")) {
                    // A single test day, the first of the current month; this is the day the
                    // calendar tap below selects.
                    data = "[{\"measureTime\":\"" + firstOfMonth + " 10:00:00\"}]";
                } else if (path.startsWith("/v1/app/chairdressing/partMeasure/getHistoryPartDataByDay?")
                        && path.contains("part=11")) {
                    // Only part 11 has part history, with one reading at 09:30.
                    data = "[{\"part\":11,\"water\":45,\"oil\":18,\"measureTime\":\"" + today + " 09:30:00\"}]";
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(SkinCloud.ok(data));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    @Test
    public void dayRecordsAndWaterChart() throws Exception {
        Intent intent = new Intent().putExtra("device_id", "skin-1");
        SkinTestRecodActivity records = Robolectric.buildActivity(SkinTestRecodActivity.class, intent).setup().get();
        final RecyclerView list = records.findViewById(R.id.skin_recycler_view);
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One row is expected because the day query returns a single record.
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // Without a manual measure and layout no view holders are bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Only the clock part of measureTime is shown.
        assertEquals("08:05:09", ((TextView) row.findViewById(R.id.record_time)).getText().toString());
        // Clicking the title expands the row; the second layout pass binds the expanded holder so
        // the grid can be read.
        row.findViewById(R.id.record_title_rl).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        LinearGrideView grid = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_gride);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // header row, then the parts in part order: forehead (11) before nose (12)
        String cells = texts(grid);
        // 38.25 shows as 38.3%, so values are rounded to one decimal with the tie going up; 41 and
        // 15 gain a trailing .0.
        assertTrue(cells, cells.contains(records.getString(R.string.home_skin_data_part_forehead)
                + "|41.0%|15.0%|Normal|" + records.getString(R.string.home_skin_data_part_nose) + "|38.3%|12.0%|Dry"));

        // the date picker marks the month's test days; a marked day is shown on the records page
        records.findViewById(R.id.day_current_time).performClick();
        final CalendarView calendar = (CalendarView) find(R.id.calendarView);
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This only proves the request was sent; the fixed 500 ms wait after it gives the
                // reply time to be applied to the calendar.
                return requested("/v1/app/chairdressing/skinMeasure/getAllSkinTestRecord?");
            }
        });
        final long answered = System.currentTimeMillis() + 500;
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > answered;
            }
        });
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Columns start on Sunday, since DAY_OF_WEEK counts Sunday as 1. If the 1st is a Wednesday
        // (4), x is 3.5 cells in, the middle of the fourth column.
        float cell = calendar.getWidth() / 7f;
        float x = (first.get(Calendar.DAY_OF_WEEK) - 1 + 0.5f) * cell;
        // y is 1.5 rows, with a row 0.9 of a cell tall, which is mid-way down the second row. With
        // a 700 px wide calendar, cell is 100 and y is 135.
        float y = cell * 0.9f * 1.5f;
        // The view's touch handler is called directly with a down and then an up at the same
        // point, which makes a tap.
        calendar.onTouch(calendar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.onTouch(calendar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        String firstDay = DateTime.formatDate(first.getTime(), "yyyy/M/d");
        // The records page header shows the picked day in yyyy/M/d form.
        assertEquals(firstDay, ((TextView) records.findViewById(R.id.day_current_time)).getText().toString());

        WaterOilRecordActivity charts = Robolectric.buildActivity(WaterOilRecordActivity.class, intent).setup().get();
        WaterOilDayFragment day = null;
        // The day fragment is picked out by type among the fragments the chart activity hosts.
        for (Fragment f : charts.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaterOilDayFragment) {
                day = (WaterOilDayFragment) f;
            }
        }
        // The chart view is the first child of water_layout.
        final LineChartView water = (LineChartView) ((ViewGroup) day.getView().findViewById(R.id.water_layout))
                .getChildAt(0);
        SkinCloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both the chart data and a non-empty last line, since the chart
                // can exist before the part history arrives.
                return water.getLineChartData() != null && !last(water).getValues().isEmpty();
            }
        });
        PointValue point = last(water).getValues().get(0);
        // A measureTime of 09:30 becomes x = 9.30, the hour plus minutes/100, not 9.5; y is the
        // water value 45.
        assertEquals(9.30f, point.getX(), 0.001f);
        assertEquals(45f, point.getY(), 0.001f);
    }

    /**
     * Filled by the dispatcher as requests arrive and read by requested().
     */
    private final List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();

    private boolean requested(String prefix) {
        for (String path : paths) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The view with this id in any window (the date picker is a popup). */
    private static View find(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the readings from the chart's last line.
     */
    private static Line last(LineChartView chart) {
        List<Line> lines = chart.getLineChartData().getLines();
        return lines.get(lines.size() - 1);
    }

    /**
     * Walks the tree depth-first, adding each TextView's text followed by '|'; any view that is
     * neither text nor group adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
