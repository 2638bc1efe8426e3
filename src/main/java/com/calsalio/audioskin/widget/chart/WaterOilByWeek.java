/*
 * Builds the week view of skin measurements as combined column-and-line charts, with one draw
 * method each for water, oil and elasticity. Each method takes the first time string, asks
 * DateTime for the dates of that week, and sets one column per day-index slot from the records'
 * matching field. Over the columns it lays a solid base line and, when there is data, dashed
 * reference lines at fixed heights. It then fixes the vertical range. The methods share no state
 * beyond the inherited context, which is used to look up colour resources, and each rebuilds all
 * chart data on every call.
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
 * Declares no fields of its own. The three draw methods follow the same order: set up the
 * renderer, build lines and columns, build the axes, attach the data, then override the viewport.
 */
public class WaterOilByWeek extends BaseChartHelp implements
        IWaterOilChart<ComboLineColumnChartView, List<PartData>> {

    /**
     * The context passed here reaches the base class and is later read as the context field when
     * resolving R.color values.
     */
    public WaterOilByWeek(Context context) {
        super(context);
    }

    @Override
    public void drawWater(ComboLineColumnChartView chart,
                                 List<PartData> waterDatas, String... times) {
        // Callers must pass at least one time string, and the first one is the date the week is
        // built from. An empty array throws ArrayIndexOutOfBoundsException here.
        String t = times[0];
        // Touch selection and pinch zoom are turned off, so the chart only displays the week.
        chart.setClickable(false);
        chart.setZoomEnabled(false);
        ComboLineColumnChartRenderer renderer = (ComboLineColumnChartRenderer) chart
                .getChartRenderer();
        ColumnChartRenderer columnChartRenderer = renderer
                .getColumnChartRenderer();
        // Columns get a fixed width of 40 instead of one that scales with the number of slots.
        columnChartRenderer.setFixedColumnWidth(40);
        columnChartRenderer.setAutoR(true);
        List<String> listA = DateTime.getWeekDates(t, "M月d日");
        // There is one slot more than the number of dates, so x positions run from 0 to
        // listA.size(). For example, seven dates give sizes 8 and slots 0 to 7. Axis labels start
        // at 1, which leaves slot 0 without a date.
        int sizes = listA.size() + 1;
        List<Line> lines = new ArrayList<Line>();
        List<Column> columns = new ArrayList<Column>();
        // The base line is added in every case, even with null or empty data. In that case it is
        // the only line in the chart and the column list stays empty.
        Line line = createLine(sizes);
        lines.add(line);
        int column_size = 1;
        boolean isNoData = true;
        // isNoData stays true only for a null or empty list. It later feeds createNoData, whatever
        // the records contain.
        if (waterDatas != null && !waterDatas.isEmpty()) {
            isNoData = false;

            // Reference points sit at height 40 on every slot from 0 to sizes-1, so the dashed
            // line spans the full x range at one level.
            List<PointValue> avgVals = new ArrayList<PointValue>();
            for (int j = 0; j < sizes; j++) {
                avgVals.add(new PointValue(j, 40.0F));
            }
            Line line2 = createDashedLine();
            line2.setColor(context.getResources().getColor(R.color.char_water_avg));
            line2.setValues(avgVals);
            lines.add(line2);

            // values keyed by the day index within the week
            SparseArray<Double> waterA = new SparseArray<Double>();
            // Records with a null or empty measure time are skipped, so they add no column value.
            for (PartData p : waterDatas) {
                if (!TextUtils.isEmpty(p.getMeasuretime())) {
                    // The input and output patterns are identical, so the time is parsed and
                    // printed again in the same form before the day index is computed.
                    String time = DateTime.convert(p.getMeasuretime(),
                            "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
                    double value = p.getWater();
                    // SparseArray.put replaces any earlier entry under the same key. If several
                    // records fall on the same day index, only the last one in list order is
                    // drawn.
                    waterA.put(DateTime.getWeekDayIndex(time), value);
                }
            }
            // A column is built for every slot, including slot 0. The columns therefore line up
            // with the x positions used by the lines.
            for (int j = 0; j < sizes; j++) {
                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                // Slots with no record get -1, a value below the viewport bottom of 0 that is set
                // at the end of this method.
                double value = waterA.get(j, -1D);
                // column_size is 1, so each column holds exactly one subcolumn in the water
                // colour.
                for (int k = 0; k < column_size; k++) {
                    SubcolumnValue sub = new SubcolumnValue((float) value,
                            context.getResources().getColor(R.color.char_water_line));
                    values.add(sub);
                }
                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }
        // When there is no data, this wraps an empty column list, and only the line layer carries
        // points.
        ColumnChartData data = new ColumnChartData(columns);

        List<AxisValue> axisCh = new ArrayList<AxisValue>();
        // Only the first date keeps its full month-day label, with a trailing space. Later dates
        // are cut to the day number. For dates 3月4日 to 3月10日, slot 1 reads "3月4日 ", slot 2 reads
        // "5", and so on up to slot 7, "10".
        for (int j = 1; j < sizes; j++) {
            String s = listA.get(j - 1);
            if (j == 1) {
                axisCh.add(new AxisValue(j).setLabel((s + " ")));
            } else {
                s = DateTime.convert(s, "M月d日", "d");
                axisCh.add(new AxisValue(j).setLabel((s)));
            }
        }

        List<AxisValue> axisYl = new ArrayList<AxisValue>();
        // Ticks fall at 0, 20, 40, 60, 80 and 100, since 100 is still below 105. The 0 tick shows
        // the unit "(%)" instead of a number.
        for (float j = 0; j < 105; j = j + 20) {
            if (j == 0) {
                axisYl.add(new AxisValue(j).setLabel("(%)"));
            } else {
                axisYl.add(new AxisValue(j));
            }
        }
        LineChartData listdata = new LineChartData(lines);
        // The column data and the line data are combined so that both layers share one pair of
        // axes.
        ComboLineColumnChartData data1 = new ComboLineColumnChartData(data,
                listdata);
        data1.setValueLabelBackgroundAuto(false);
        // createNoData receives the flag computed above and supplies the value used for the empty
        // state.
        data1.setValueEmpty(createNoData(isNoData));
        data1.setValueLabelTextSize(10);
        data1.setValueLabelTypeface(Typeface.DEFAULT);

        Axis yl = new Axis(axisYl);
        yl.setInside(false).setHasSeparationLine(false)
                .setLineColor(Color.parseColor("#e5e5e5")).setHasLines(true)
                .setHasTiltedLabels(false)
                .setTextColor(Color.parseColor("#666666"))
                .setSeparationLineColor(Color.parseColor("#e5e5e5"));
        Axis xCh1 = new Axis(axisCh);
        xCh1.setHasSeparationLine(false).setHasLines(false)
                .setTextColor(Color.parseColor("#666666"))
                .setLineColor(Color.parseColor("#e5e5e5"));
        data1.setAxisXBottom(xCh1);
        data1.setAxisYLeft(yl);
        chart.setComboLineColumnChartData(data1);
        // The chart data is already set at this point, so the maximum viewport read next already
        // has its left and right edges computed from the new slots. Only the top and bottom are
        // replaced.
        chart.setViewportCalculationEnabled(false);
        Viewport v1 = chart.getMaximumViewport();
        // The vertical range is pinned to 0 to 100 to match the percentage ticks. The same
        // viewport is applied as both maximum and current, so the whole week is shown.
        v1.set(v1.left, 100, v1.right, 0);
        chart.setMaximumViewport(v1);
        chart.setCurrentViewport(v1);
        chart.setZoomType(ZoomType.HORIZONTAL);
    }

    @Override
    public void drawOil(ComboLineColumnChartView chart,
                               List<PartData> oilDatas, String... times) {
        // Callers must pass at least one time string, and the first picks the week. An empty
        // array throws here.
        String t = times[0];
        // Setup matches the water chart: no clicks or zoom, and columns fixed at width 40.
        chart.setClickable(false);
        chart.setZoomEnabled(false);
        ComboLineColumnChartRenderer renderer = (ComboLineColumnChartRenderer) chart
                .getChartRenderer();
        ColumnChartRenderer columnChartRenderer = renderer
                .getColumnChartRenderer();
        columnChartRenderer.setFixedColumnWidth(40);
        columnChartRenderer.setAutoR(true);
        List<String> listA = DateTime.getWeekDates(t, "M月d日");
        // As with water, there is one slot per date plus slot 0, and the same labels start at slot
        // 1.
        int sizes = listA.size() + 1;
        List<Line> lines = new ArrayList<Line>();
        List<Column> columns = new ArrayList<Column>();
        Line line = createLine(sizes);
        lines.add(line);
        int column_size = 1;
        boolean isNoData = true;
        // Without oil records, only the base line is drawn and no column is added.
        if (oilDatas != null && !oilDatas.isEmpty()) {
            isNoData = false;

            // The oil chart has two dashed reference lines instead of one, at heights 15 and 25.
            // Both use the same colour resource.
            List<PointValue> avgVals = new ArrayList<PointValue>();
            for (int j = 0; j < sizes; j++) {
                avgVals.add(new PointValue(j, 15.0F));
            }
            Line line2 = createDashedLine();
            line2.setColor(context.getResources().getColor(R.color.char_oil_avg));
            line2.setValues(avgVals);

            List<PointValue> avgVals1 = new ArrayList<PointValue>();
            for (int j = 0; j < sizes; j++) {
                avgVals1.add(new PointValue(j, 25.0F));
            }
            Line line3 = createDashedLine();
            line3.setColor(context.getResources().getColor(R.color.char_oil_avg));
            line3.setValues(avgVals1);
            // The dashed lines are added after the base line, so they come after it in the line
            // list.
            lines.add(line2);
            lines.add(line3);

            // values keyed by the day index within the week
            SparseArray<Double> oilA = new SparseArray<Double>();
            // Records without a measure time are ignored. A later record on the same day index
            // overwrites an earlier one.
            for (PartData p : oilDatas) {
                if (!TextUtils.isEmpty(p.getMeasuretime())) {
                    String time = DateTime.convert(p.getMeasuretime(),
                            "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
                    // Only the oil field of each record is read here. Other fields of PartData are
                    // not used in this chart.
                    double value = p.getOil();
                    oilA.put(DateTime.getWeekDayIndex(time), value);
                }
            }
            // One column per slot, including slot 0. Days with no record fall back to -1.
            for (int j = 0; j < sizes; j++) {

                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                double value = oilA.get(j, -1D);
                for (int k = 0; k < column_size; k++) {
                    SubcolumnValue sub = new SubcolumnValue((float) value,
                            context.getResources().getColor(R.color.char_oil_line));
                    values.add(sub);
                }
                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }
        ColumnChartData data = new ColumnChartData(columns);

        List<AxisValue> axisCh = new ArrayList<AxisValue>();
        // Labels use the same rule as the water chart: the full date for the first slot, the day
        // number for the rest.
        for (int j = 1; j < sizes; j++) {
            String s = listA.get(j - 1);
            if (j == 1) {
                axisCh.add(new AxisValue(j).setLabel((s + " ")));
            } else {
                s = DateTime.convert(s, "M月d日", "d");
                axisCh.add(new AxisValue(j).setLabel((s)));
            }
        }

        List<AxisValue> axisYl = new ArrayList<AxisValue>();
        // The y axis reuses the percentage scale, with ticks from 0 to 100 in steps of 20 and
        // "(%)" at 0.
        for (float j = 0; j < 105; j = j + 20) {
            if (j == 0) {
                axisYl.add(new AxisValue(j).setLabel("(%)"));
            } else {
                axisYl.add(new AxisValue(j));
            }
        }
        LineChartData listdata = new LineChartData(lines);
        ComboLineColumnChartData data1 = new ComboLineColumnChartData(data,
                listdata);
        data1.setValueLabelBackgroundAuto(false);
        data1.setValueEmpty(createNoData(isNoData));
        data1.setValueLabelTextSize(10);
        data1.setValueLabelTypeface(Typeface.DEFAULT);

        Axis yl = new Axis(axisYl);
        yl.setInside(false).setHasSeparationLine(false)
                .setLineColor(Color.parseColor("#e5e5e5")).setHasLines(true)
                .setHasTiltedLabels(false)
                .setTextColor(Color.parseColor("#666666"))
                .setSeparationLineColor(Color.parseColor("#e5e5e5"));
        Axis xCh1 = new Axis(axisCh);
        xCh1.setHasSeparationLine(false).setHasLines(false)
                .setTextColor(Color.parseColor("#666666"))
                .setLineColor(Color.parseColor("#e5e5e5"));
        data1.setAxisXBottom(xCh1);
        data1.setAxisYLeft(yl);
        chart.setComboLineColumnChartData(data1);
        chart.setViewportCalculationEnabled(false);
        Viewport v1 = chart.getMaximumViewport();
        // The top of 100 is shared with the water chart, so both percentage charts use the same
        // vertical scale.
        v1.set(v1.left, 100, v1.right, 0);
        chart.setMaximumViewport(v1);
        chart.setCurrentViewport(v1);
        chart.setZoomType(ZoomType.HORIZONTAL);
    }

    @Override
    public void drawElasticity(ComboLineColumnChartView chart,
                                      List<PartData> elasticityDatas, String... times) {
        // Callers must pass at least one time string, and the first picks the week. An empty
        // array throws here.
        String t = times[0];
        // The setup steps are the same as in the other two methods.
        chart.setClickable(false);
        chart.setZoomEnabled(false);
        ComboLineColumnChartRenderer renderer = (ComboLineColumnChartRenderer) chart
                .getChartRenderer();
        ColumnChartRenderer columnChartRenderer = renderer
                .getColumnChartRenderer();
        columnChartRenderer.setFixedColumnWidth(40);
        columnChartRenderer.setAutoR(true);
        List<String> listA = DateTime.getWeekDates(t, "M月d日");
        int sizes = listA.size() + 1;
        List<Line> lines = new ArrayList<Line>();
        List<Column> columns = new ArrayList<Column>();
        Line line = createLine(sizes);
        lines.add(line);
        int column_size = 1;
        boolean isNoData = true;
        // The no-data rule is the same as for water and oil: only a null or empty list counts as
        // empty.
        if (elasticityDatas != null && !elasticityDatas.isEmpty()) {
            isNoData = false;
            List<PointValue> avgVals = new ArrayList<PointValue>();
            for (int j = 0; j < sizes; j++) {
                // There is a single dashed reference line at a constant height of 3.7 on every
                // slot.
                avgVals.add(new PointValue(j, 3.7F));
            }
            Line line3 = createDashedLine();
            line3.setColor(context.getResources().getColor(R.color.char_elasticity_avg));
            line3.setValues(avgVals);
            lines.add(line3);

            // values keyed by the day index within the week
            SparseArray<Double> elasticityA = new SparseArray<Double>();
            // Only records with a measure time are placed, and the last record wins for each day
            // index.
            for (PartData p : elasticityDatas) {
                if (!TextUtils.isEmpty(p.getMeasuretime())) {
                    String time = DateTime.convert(p.getMeasuretime(),
                            "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
                    // The elasticity field fills these columns, which use their own line colour.
                    double value = p.getElasticity();
                    elasticityA.put(DateTime.getWeekDayIndex(time), value);
                }
            }
            // Each slot gets one column holding one subcolumn. Missing days are set to -1.
            for (int j = 0; j < sizes; j++) {
                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                double value = elasticityA.get(j, -1D);
                for (int k = 0; k < column_size; k++) {
                    SubcolumnValue sub = new SubcolumnValue((float) value,
                            context.getResources().getColor(R.color.char_elasticity_line));
                    values.add(sub);
                }

                Column column = new Column(values);
                column.setHasLabels(false);
                column.setHasLabelsOnlyForSelected(false);
                columns.add(column);
            }
        }
        ColumnChartData data = new ColumnChartData(columns);

        List<AxisValue> axisCh = new ArrayList<AxisValue>();
        // The x labels follow the same full-date-then-day-number rule.
        for (int j = 1; j < sizes; j++) {
            String s = listA.get(j - 1);
            if (j == 1) {
                axisCh.add(new AxisValue(j).setLabel((s + " ")));
            } else {
                s = DateTime.convert(s, "M月d日", "d");
                axisCh.add(new AxisValue(j).setLabel((s)));
            }
        }

        List<AxisValue> axisYl = new ArrayList<AxisValue>();
        // This scale is not a percentage: ticks fall at 0, 2, 4, 6, 8 and 10, since 10 is below
        // 10.5.
        for (float j = 0; j < 10.5f; j = j + 2f) {
            if (j == 0) {
                // The 0 tick gets an empty label instead of a unit text, while the other ticks
                // keep their default labels.
                axisYl.add(new AxisValue(j).setLabel(""));
            } else {
                axisYl.add(new AxisValue(j));
            }
        }
        LineChartData listdata = new LineChartData(lines);
        ComboLineColumnChartData data1 = new ComboLineColumnChartData(data,
                listdata);
        data1.setValueLabelBackgroundAuto(false);
        data1.setValueEmpty(createNoData(isNoData));
        data1.setValueLabelTextSize(10);
        data1.setValueLabelTypeface(Typeface.DEFAULT);

        Axis yl = new Axis(axisYl);
        yl.setInside(false).setHasSeparationLine(false)
                .setLineColor(Color.parseColor("#e5e5e5")).setHasLines(true)
                .setHasTiltedLabels(false)
                .setTextColor(Color.parseColor("#666666"))
                .setSeparationLineColor(Color.parseColor("#e5e5e5"));
        Axis xCh1 = new Axis(axisCh);
        xCh1.setHasSeparationLine(false).setHasLines(false)
                .setTextColor(Color.parseColor("#666666"))
                .setLineColor(Color.parseColor("#e5e5e5"));
        data1.setAxisXBottom(xCh1);
        data1.setAxisYLeft(yl);
        chart.setComboLineColumnChartData(data1);
        chart.setViewportCalculationEnabled(false);
        Viewport v1 = chart.getMaximumViewport();

        // The vertical range is 0 to 10 to match this axis. Using 100 here would squash the
        // columns, since the axis only reaches 10.
        v1.set(v1.left, 10, v1.right, 0);
        chart.setMaximumViewport(v1);
        chart.setCurrentViewport(v1);
        chart.setZoomType(ZoomType.HORIZONTAL);

    }

}
