/*
 * Builds one month of per-day skin readings (water, oil or elasticity from each PartData) as a
 * combined column and line chart on a ComboLineColumnChartView. Each draw method follows the same
 * path. It takes the month's day count from the date in times[0] and keeps the last reading of
 * each day in a SparseArray keyed by day of month. It then makes one column per x index from 0 to
 * dayS + 1 and adds constant-height dashed reference lines. Finally it sets fixed axis ticks and
 * pins the vertical viewport. The methods share no state beyond the inherited context and helper
 * methods, so they can be called in any order and each call replaces the chart's data.
 */
package com.calsalio.audioskin.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.mode.PartData;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.ColumnChartRenderer;
import lecho.lib.hellocharts.renderer.ComboLineColumnChartRenderer;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

/**
 * 按月显示水分、油分、弹性的柱状图
 */
public class WaterOilByMonth extends BaseChartHelp implements IWaterOilChart<ComboLineColumnChartView, List<PartData>> {
    /**
     * Only passes the context up; the context field that the draw methods use for colour resources
     * is not declared in this class, so it comes from BaseChartHelp.
     */
    public WaterOilByMonth(Context context) {
        super(context);
    }

    /**
     * Draws the water chart for the month that contains times[0]: water columns plus a dashed
     * reference line at 40 on a 0 to 100 percent scale.
     */
    @Override
    public void drawWater(ComboLineColumnChartView chart, List<PartData> data, String... times) {
        // times must hold at least one element, a date in yyyy-M-d form, or this line throws
        // ArrayIndexOutOfBoundsException; any further elements are ignored.
        String time = times[0];
        int dayS = 0;
        chart.setClickable(false);
        chart.setZoomEnabled(false);  // 图表是否允许缩放
        // The cast needs the view's renderer to be a ComboLineColumnChartRenderer; any other
        // renderer throws ClassCastException here.
        ComboLineColumnChartRenderer comboLineColumnChartRenderer = (ComboLineColumnChartRenderer) chart.getChartRenderer();
        final ColumnChartRenderer columnChartRenderer = comboLineColumnChartRenderer.getColumnChartRenderer();
        // 设置柱宽
        columnChartRenderer.setFixedColumnWidth(40);
        // 自动调整宽度
        columnChartRenderer.setAutoR(true);

        // 当月天数
        String dayMax = DateTime.formatDate(DateTime.parseDate(DateTime.formatMillis("yyyy-M-d",
                DateTime.getMonthEnd(DateTime.parseDate(time, "yyyy-M-d"), 0).getTime()), "yyyy-M-d"), "dd");
        // The day count comes from the month end of the given date, formatted to yyyy-M-d, parsed
        // back and formatted as two-digit day, so for a 30-day month dayMax is "30" and dayS is
        // 30.
        dayS = Integer.parseInt(dayMax);

        List<Line> lines = new ArrayList<>();
        // createLine gets dayS + 2, the same count as the columns and reference-line points below,
        // so every series spans x indices 0 to dayS + 1 (0 to 31 for a 30-day month).
        lines.add(createLine(dayS + 2));
        List<Column> columns = new ArrayList<Column>();
        // Stays true unless the data branch below runs; createNoData later receives it to set the
        // chart's empty value.
        boolean isNoData = true;

        // Columns values holds values displayed by particular column. Even single SubcolumnValue can be displayed as whole
        // column so if you want to have normal column chart one SubcolumnValue per column is just fine.
        List<SubcolumnValue> values;
        // With null or empty data the chart keeps only the first line, gets no columns and no
        // reference line, and isNoData stays true.
        if (data == null || data.isEmpty()) {
            isNoData = true;
        } else {
            List<PointValue> value;
            // 画参考线
            value = new ArrayList<PointValue>();
            // One point per column index at constant y 40, so the dashed line runs flat across the
            // whole chart width.
            for (int i = 0; i < dayS + 2; ++i) {
                value.add(new PointValue(i, 40f));
            }
            Line line = createDashedLine();
            line.setColor(context.getResources().getColor(R.color.char_water_avg));
            line.setValues(value);
            lines.add(line);
            isNoData = false;
            // 开始画柱状数据
            double mWaterValue;
            // Maps day of month to the reading of that day; days with no entry are filled with -1
            // when the columns are built.
            SparseArray<Double> data_All = new SparseArray<>();

            for (PartData waterRopDetList : data) {
                // Entries without a measure time are skipped and get no column value.
                if (!TextUtils.isEmpty(waterRopDetList.getMeasuretime())) {
                    String timeDateStr = DateTime.convert(waterRopDetList.getMeasuretime(), "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");

                    // The measure time is converted to its own pattern and then to a time-only
                    // string; the reading is used only when that second result is not empty.
                    String timeDate = DateTime.convert(timeDateStr, "yyyy-M-d HH:mm:ss", "HH:mm:ss");
                    if (!TextUtils.isEmpty(timeDate)) {
                        mWaterValue = waterRopDetList.getWater();
                        // put replaces any earlier value for the same day, so with two readings on
                        // one day the later one in the list is shown.
                        data_All.put(DateTime.getDayOfMonth(timeDateStr), mWaterValue);
                    }
                }
            }
            // The loop index doubles as the day key, so column i shows day i, and index 0 and dayS
            // + 1 only get a value if getDayOfMonth returns such a key.
            for (int i = 0; i < dayS + 2; ++i) {
                values = new ArrayList<SubcolumnValue>();
                // Days without a reading get -1, which lies below the viewport bottom of 0 set at
                // the end of this method.
                double value1 = data_All.get(i, (double) -1);
                // Runs exactly once, so each column holds a single subcolumn in the water line
                // colour.
                for (int j = 0; j < 1; ++j) {
                    values.add(new SubcolumnValue((float) value1, context.getResources().getColor(R.color.char_water_line)));
                }

                Column column = new Column(values);
                // Value labels are turned off for every column, selected or not, so the label text
                // size and typeface set later have no visible column labels to style.
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }
        // Built even when columns is empty, so the combined data always has a column part.
        ColumnChartData columnChartData = new ColumnChartData(columns);
        List<AxisValue> axisValuesX = new ArrayList<>();
        // With i taking 0, 10 and 20 and zero skipped, this adds ticks at 10 and 20 only.
        for (int i = 0; i < 26; i = i + 10) {
            if (i > 0) {
                axisValuesX.add(new AxisValue(i));
            }
        }

        // The month's date is reformatted from yyyy-M-d into the second pattern for the label of
        // the first tick.
        String timeStr = DateTime.convert(time, "yyyy-M-d", "M\u6708d\u65e5");
        axisValuesX.add(new AxisValue(1).setLabel(timeStr));
        // The last tick sits on the month's last day, so a 30-day month has ticks at 10, 20, 1
        // (labelled) and 30.
        axisValuesX.add(new AxisValue(dayS));
        Axis axisX = new Axis(axisValuesX);
        List<AxisValue> axisValuesY = new ArrayList<>();
        // Adds ticks at 0, 20, 40, 60, 80 and 100; the next step, 120, fails the check against
        // 105.
        for (float i = 0; i < 105; i = i + 20) {
            // The zero tick is labelled with the unit text instead of its number.
            if (i == 0) {
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel("(%)");
                axisValuesY.add(axisValue);
            } else {
                axisValuesY.add(new AxisValue(i));
            }
        }
        Axis axisY = new Axis(axisValuesY);
        LineChartData lineChartData = new LineChartData(lines);

        ComboLineColumnChartData data1 = new ComboLineColumnChartData(columnChartData, lineChartData);
        data1.setValueLabelBackgroundAuto(false);
        // The no-data flag decides what createNoData returns for the chart's empty-value setting.
        data1.setValueEmpty(createNoData(isNoData));
        data1.setValueLabelTextSize(10);
        data1.setValueLabelTypeface(Typeface.DEFAULT);
        // The Y axis draws grid lines across the chart while the X axis below does not; both share
        // the same grey text and line colours.
        axisY.setInside(false).setHasSeparationLine(false).setLineColor(Color.parseColor("#e5e5e5")).setHasLines(true).setHasTiltedLabels(false).setTextColor(Color.parseColor("#666666")).setSeparationLineColor(Color.parseColor("#e5e5e5"));
        data1.setAxisXBottom(axisX.setHasSeparationLine(false).setHasLines(false).setTextColor(Color.parseColor("#666666")).setLineColor(Color.parseColor("#e5e5e5")));

        data1.setAxisYLeft(axisY);
        // The data is set while viewport calculation is still on, so the library sizes the maximum
        // viewport from these columns and lines before it is read below.
        chart.setComboLineColumnChartData(data1);
        // 设置窗口
        chart.setViewportCalculationEnabled(false);
        Viewport v = chart.getMaximumViewport();
        // Keeps the computed left and right edges and fixes the vertical range to 0 to 100,
        // matching the Y axis ticks.
        v.set(v.left, 100, v.right, 0);
        // 设置最大图表容器界限
        chart.setMaximumViewport(v);
        // Setting the current viewport to the maximum one shows the whole month at once.
        chart.setCurrentViewport(v);
        chart.setZoomType(ZoomType.HORIZONTAL);

    }

    /**
     * Draws the oil chart the same way as drawWater, with the oil value, oil colours and two
     * dashed reference lines at 15 and 25 on the 0 to 100 scale.
     */
    @Override
    public void drawOil(ComboLineColumnChartView chart, List<PartData> data, String... times) {
        String time = times[0];
        int dayS = 0;
        chart.setClickable(false);
        chart.setZoomEnabled(false);  // 图表是否允许缩放
        ComboLineColumnChartRenderer comboLineColumnChartRenderer = (ComboLineColumnChartRenderer) chart.getChartRenderer();
        final ColumnChartRenderer columnChartRenderer = comboLineColumnChartRenderer.getColumnChartRenderer();
        // 设置柱宽
        columnChartRenderer.setFixedColumnWidth(40);
        // 自动调整宽度
        columnChartRenderer.setAutoR(true);

        // 当月天数
        String dayMax = DateTime.formatDate(DateTime.parseDate(DateTime.formatMillis("yyyy-M-d",
                DateTime.getMonthEnd(DateTime.parseDate(time, "yyyy-M-d"), 0).getTime()), "yyyy-M-d"), "dd");
        dayS = Integer.parseInt(dayMax);

        List<Line> lines = new ArrayList<>();
        lines.add(createLine(dayS + 2));
        List<Column> columns = new ArrayList<Column>();
        boolean isNoData = true;

        // Columns values holds values displayed by particular column. Even single SubcolumnValue can be displayed as whole
        // column so if you want to have normal column chart one SubcolumnValue per column is just fine.
        List<SubcolumnValue> values;
        if (data == null || data.isEmpty()) {
            isNoData = true;
        } else {
            List<PointValue> value;
            // 画下参考线
            value = new ArrayList<PointValue>();
            // Lower reference line at constant y 15, one point per column index.
            for (int i = 0; i < dayS + 2; ++i) {
                value.add(new PointValue(i, 15f));
            }
            Line line = createDashedLine();
            line.setColor(context.getResources().getColor(R.color.char_oil_avg));
            line.setValues(value);
            // 画上参考线
            value = new ArrayList<>();
            // Upper reference line at constant y 25 over the same x indices; it gets its own list
            // so the lower line keeps its points.
            for (int i = 0; i < dayS + 2; ++i) {
                value.add(new PointValue(i, 25f));
            }
            Line line2 = createDashedLine();
            line2.setColor(context.getResources().getColor(R.color.char_oil_avg));
            line2.setValues(value);

            // Both reference lines are added after the first line, lower one first; with no data
            // neither is added.
            lines.add(line);
            lines.add(line2);
            isNoData = false;
            // 开始画柱状数据
            double mOilValue;
            SparseArray<Double> data_All = new SparseArray<>();

            for (PartData waterRopDetList : data) {
                if (!TextUtils.isEmpty(waterRopDetList.getMeasuretime())) {
                    String timeDateStr = DateTime.convert(waterRopDetList.getMeasuretime(), "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");

                    String timeDate = DateTime.convert(timeDateStr, "yyyy-M-d HH:mm:ss", "HH:mm:ss");
                    if (!TextUtils.isEmpty(timeDate)) {
                        // Only the oil value of each entry is kept, one per day, with the last
                        // entry of a day winning.
                        mOilValue = waterRopDetList.getOil();
                        data_All.put(DateTime.getDayOfMonth(timeDateStr), mOilValue);
                    }
                }
            }
            for (int i = 0; i < dayS + 2; ++i) {
                values = new ArrayList<SubcolumnValue>();
                // Days without an oil reading fall back to -1 and stay under the visible range.
                double value1 = data_All.get(i, (double) -1);
                for (int j = 0; j < 1; ++j) {
                    values.add(new SubcolumnValue((float) value1, context.getResources().getColor(R.color.char_oil_line)));
                }

                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }
        ColumnChartData columnChartData = new ColumnChartData(columns);

        List<AxisValue> axisValuesX = new ArrayList<>();
        // Same X ticks as the water chart: 10 and 20 here, then 1 with the date label and the last
        // day.
        for (int i = 0; i < 26; i = i + 10) {
            if (i > 0) {
                axisValuesX.add(new AxisValue(i));
            }
        }
        String timeStr = DateTime.convert(time, "yyyy-M-d", "M\u6708d\u65e5");
        axisValuesX.add(new AxisValue(1).setLabel(timeStr));
        axisValuesX.add(new AxisValue(dayS));
        Axis axisX = new Axis(axisValuesX);

        List<AxisValue> axisValuesY = new ArrayList<>();
        // Same 0 to 100 scale in steps of 20, with the unit text on the zero tick.
        for (float i = 0; i < 105; i = i + 20) {
            if (i == 0) {
                AxisValue axisValue = new AxisValue(i);
                axisValue.setLabel("(%)");
                axisValuesY.add(axisValue);
            } else {
                axisValuesY.add(new AxisValue(i));
            }
        }
        Axis axisY = new Axis(axisValuesY);
        LineChartData lineChartData = new LineChartData(lines);

        ComboLineColumnChartData data1 = new ComboLineColumnChartData(columnChartData, lineChartData);
        data1.setValueLabelBackgroundAuto(false);
        data1.setValueEmpty(createNoData(isNoData));
        data1.setValueLabelTextSize(10);
        data1.setValueLabelTypeface(Typeface.DEFAULT);
        axisY.setInside(false).setHasSeparationLine(false).setLineColor(Color.parseColor("#e5e5e5")).setHasLines(true).setHasTiltedLabels(false).setTextColor(Color.parseColor("#666666")).setSeparationLineColor(Color.parseColor("#e5e5e5"));
        data1.setAxisXBottom(axisX.setHasSeparationLine(false).setHasLines(false).setTextColor(Color.parseColor("#666666")).setLineColor(Color.parseColor("#e5e5e5")));

        data1.setAxisYLeft(axisY);
        chart.setComboLineColumnChartData(data1);
        // 设置窗口
        chart.setViewportCalculationEnabled(false);
        Viewport v = chart.getMaximumViewport();
        // Fixes the vertical range to 0 to 100, so the reference lines at 15 and 25 sit in the
        // lower quarter.
        v.set(v.left, 100, v.right, 0);
        // 设置最大图表容器界限
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        chart.setZoomType(ZoomType.HORIZONTAL);
    }

    /**
     * Draws the elasticity chart like the other two, but with the elasticity value, one dashed
     * reference line at 3.7 and a 0 to 10 scale in place of 0 to 100.
     */
    @Override
    public void drawElasticity(ComboLineColumnChartView chart, List<PartData> data, String... times) {
        String time = times[0];
        int dayS = 0;
        chart.setClickable(false);
        chart.setZoomEnabled(false);  // 图表是否允许缩放
        ComboLineColumnChartRenderer comboLineColumnChartRenderer = (ComboLineColumnChartRenderer) chart.getChartRenderer();
        final ColumnChartRenderer columnChartRenderer = comboLineColumnChartRenderer.getColumnChartRenderer();
        // 设置柱宽
        columnChartRenderer.setFixedColumnWidth(40);
        // 自动调整宽度
        columnChartRenderer.setAutoR(true);

        // 当月天数
        String dayMax = DateTime.formatDate(DateTime.parseDate(DateTime.formatMillis("yyyy-M-d",
                DateTime.getMonthEnd(DateTime.parseDate(time, "yyyy-M-d"), 0).getTime()), "yyyy-M-d"), "dd");
        dayS = Integer.parseInt(dayMax);

        List<Line> lines = new ArrayList<>();
        lines.add(createLine(dayS + 2));
        List<Column> columns = new ArrayList<Column>();
        boolean isNoData = true;

        // Columns values holds values displayed by particular column. Even single SubcolumnValue can be displayed as whole
        // column so if you want to have normal column chart one SubcolumnValue per column is just fine.
        List<SubcolumnValue> values;
        if (data == null || data.isEmpty()) {
            isNoData = true;
        } else {
            List<PointValue> value;
            // 画参考线
            value = new ArrayList<PointValue>();
            // dayS + 2 points, indices 0 to dayS+1, so this line spans every one of the dayS + 2
            // columns.
            for (int i = 0; i < dayS + 2; ++i) {
                // The elasticity reference line sits at constant y 3.7 on the 0 to 10 scale.
                value.add(new PointValue(i, 3.7f));
            }
            Line line = createDashedLine();
            line.setColor(context.getResources().getColor(R.color.char_elasticity_avg));
            line.setValues(value);

            lines.add(line);
            isNoData = false;
            // 开始画柱状数据
            double mElasticityValue;
            SparseArray<Double> data_All = new SparseArray<>();

            for (PartData waterRopDetList : data) {
                if (!TextUtils.isEmpty(waterRopDetList.getMeasuretime())) {
                    String timeDateStr = DateTime.convert(waterRopDetList.getMeasuretime(), "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");

                    String timeDate = DateTime.convert(timeDateStr, "yyyy-M-d HH:mm:ss", "HH:mm:ss");
                    if (!TextUtils.isEmpty(timeDate)) {
                        // Only the elasticity value of each entry is kept, one per day, with the
                        // last entry of a day winning.
                        mElasticityValue = waterRopDetList.getElasticity();
                        data_All.put(DateTime.getDayOfMonth(timeDateStr), mElasticityValue);
                    }
                }
            }
            for (int i = 0; i < dayS + 2; ++i) {
                values = new ArrayList<SubcolumnValue>();
                // Missing days again read -1, below the 0 bottom of this chart's viewport.
                double value1 = data_All.get(i, (double) -1);
                for (int j = 0; j < 1; ++j) {
                    values.add(new SubcolumnValue((float) value1, context.getResources().getColor(R.color.char_elasticity_line)));
                }
                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }
        ColumnChartData columnChartData = new ColumnChartData(columns);

        List<AxisValue> axisValuesX = new ArrayList<>();
        for (int i = 0; i < 26; i = i + 10) {
            if (i > 0) {
                axisValuesX.add(new AxisValue(i));
            }
        }
        String timeStr = DateTime.convert(time, "yyyy-M-d", "M\u6708d\u65e5");
        axisValuesX.add(new AxisValue(1).setLabel(timeStr));
        axisValuesX.add(new AxisValue(dayS));
        Axis axisX = new Axis(axisValuesX);

        List<AxisValue> axisValuesY = new ArrayList<>();
        // Adds ticks at 0, 2, 4, 6, 8 and 10; the next step, 12, exceeds 10.5 and ends the loop.
        for (float i = 0; i < 10.5f; i = i + 2) {
            if (i == 0) {
                AxisValue axisValue = new AxisValue(i);
                // The zero tick gets an empty label, so unlike the percent charts it shows neither
                // a number nor unit text.
                axisValue.setLabel("");
                axisValuesY.add(axisValue);
            } else {
                axisValuesY.add(new AxisValue(i));
            }
        }
        Axis axisY = new Axis(axisValuesY);
        LineChartData lineChartData = new LineChartData(lines);

        ComboLineColumnChartData data1 = new ComboLineColumnChartData(columnChartData, lineChartData);
        data1.setValueLabelBackgroundAuto(false);
        data1.setValueEmpty(createNoData(isNoData));
        data1.setValueLabelTextSize(10);
        data1.setValueLabelTypeface(Typeface.DEFAULT);
        axisY.setInside(false).setHasSeparationLine(false).setLineColor(Color.parseColor("#e5e5e5")).setHasLines(true).setHasTiltedLabels(false).setTextColor(Color.parseColor("#666666")).setSeparationLineColor(Color.parseColor("#e5e5e5"));
        data1.setAxisXBottom(axisX.setHasSeparationLine(false).setHasLines(false).setTextColor(Color.parseColor("#666666")).setLineColor(Color.parseColor("#e5e5e5")));

        data1.setAxisYLeft(axisY);
        chart.setComboLineColumnChartData(data1);
        // 设置窗口
        chart.setViewportCalculationEnabled(false);
        Viewport v = chart.getMaximumViewport();
        // The top is 10 rather than 100 to match this chart's Y ticks; a reading above 10 would be
        // drawn past the visible top.
        v.set(v.left, 10, v.right, 0);
        // 设置最大图表容器界限
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        // Zoom was disabled at the start of the method, so this zoom type only matters if zoom is
        // turned back on elsewhere.
        chart.setZoomType(ZoomType.HORIZONTAL);
    }
}
