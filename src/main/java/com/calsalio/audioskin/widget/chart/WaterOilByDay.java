/*
 * Draws one day of skin readings (water, oil or elasticity) as a line chart whose x axis runs over
 * hours of the day, from 0 to 24. Each draw method adds its lines in the same order: first an
 * invisible constant line spanning x 0 to 25, then dashed reference lines when there is data, then
 * the readings line. It sorts the given list in place and gives a visible, labelled dot only to
 * readings whose time matches the lowest or highest reading. Each reading sits at the x that
 * parseTime gives for its time text, and the vertical viewport is fixed by hand. A null or empty
 * list yields only the fallback line and the no-data message.
 */
package com.calsalio.audioskin.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.mode.PartData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class WaterOilByDay extends BaseChartHelp implements
		IWaterOilChart<LineChartView, List<PartData>> {

	public WaterOilByDay(Context context) {
		super(context);
	}

	/* 日视图 */

	@Override
	public void drawWater(LineChartView chatView, List<PartData> datas,
			String... names) {
		// The water chart takes no touch input; the oil and elasticity charts stay interactive.
		chatView.setInteractive(false);
		chatView.setZoomEnabled(false);

		List<PointValue> values = new ArrayList<PointValue>();
		List<Line> lines = new ArrayList<Line>();

		// 容错线
		Line emptyLineData = createLine(26);
		// Added first and in every case, so the chart has points across x 0 to 25 even with no
		// readings.
		lines.add(emptyLineData);
		

		// Only a null or empty list counts as no data. A list whose entries all lack a usable time
		// still turns the message off and draws no readings.
		boolean isNoData = true; // 无数据
		if (datas != null && !datas.isEmpty()) {
		  
			isNoData = false;
			
			//绘制平均线
			List<PointValue> valuesAvg = new ArrayList<PointValue>();
			// The reference line sits at 40 across x 0 to 25 and is drawn dashed.
			for (int x = 0; x < 26; x++) {
				valuesAvg.add(new PointValue(x, 40));
			}
			Line lineGray = createDashedLine();
			lineGray.setColor(context.getResources().getColor(R.color.char_water_avg));
			lineGray.setValues(valuesAvg);
			lines.add(lineGray);

			// Sorts the caller's list in place by comparing measure time strings as text; the
			// reverse that follows leaves the list in descending text order.
			Collections.sort(datas, new Comparator<PartData>() {
				@Override
				public int compare(PartData left, PartData right) {
					return left.getMeasuretime()
							.compareTo(right.getMeasuretime());
				}
			});
			
			Collections.reverse(datas);
			
			// These are the lowest and highest water readings. Only their measure time is used
			// below, to pick which points get a labelled dot.
			PartData minData = Collections.min(datas, new Comparator<PartData>() {
				public int compare(PartData lhs, PartData rhs) {
					return lhs.getWater() > rhs.getWater() ? 1 : -1;
				}
			});
			
			PartData maxData = Collections.max(datas, new Comparator<PartData>() {
				public int compare(PartData lhs, PartData rhs) {
					return lhs.getWater() > rhs.getWater() ? 1 : lhs.getWater() == rhs
							.getWater() ? 0 : -1;
				}
			});

			//绘制真实数据
			for (int i = 0; i < datas.size(); i++) {
				PartData partData = datas.get(i);
				// Readings without a measure time are skipped.
				if(!TextUtils.isEmpty(partData.getMeasuretime())){
					// The time text is run through DateTime.convert twice, ending in an HH:mm:ss
					// pattern; an empty result drops the reading.
					String resultParseDate = DateTime.convert(
							DateTime.convert(partData.getMeasuretime(),
									"yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss"),
							"yyyy-M-d HH:mm:ss", "HH:mm:ss");
					
					if (!TextUtils.isEmpty(resultParseDate)) {
						double value = partData.getWater();
						// Matching is by measure time, so any reading that shares the min's or
						// max's time string is also labelled. All other readings keep their place
						// on the line but draw no dot or label.
						if(!partData.getMeasuretime().equals(minData.getMeasuretime()) &&
								!partData.getMeasuretime().equals(maxData.getMeasuretime())){
							// x comes from parseTime, so a reading at "09:30:00" sits at 9.30.
							values.add(new PointValue(parseTime(resultParseDate), (float)value)
								.setDrawPoint(false)
								.setHashLable(false));
						}else{
							// This is a labelled point with radius 4; a value of 42.36 shows as
							// "42.4%".
							values.add(new PointValue(parseTime(resultParseDate), (float)value)
								.setPointRadius(4)
								.setLableBackgroundColor(Color.TRANSPARENT)
								.setLabel(String.format("%.1f", value) + "%")
								.setPointColor(context.getResources().getColor(R.color.char_water_line_txt))
								.setHashLable(true)
								.setLableColor(context.getResources().getColor(R.color.char_water_line_txt)));
						}
					}
				}
			}	
		}
		
		List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
		// Puts labels at x 0, 4, ... 24, seven in all, formatted "00:00 " through "24:00 " with a
		// trailing space.
		for (float x = 0.0f; x < 26; x = x + 4.0f) {
			axisValuesX.add(new AxisValue(x).setLabel(formatTime(x) + " "));
		}

		List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		// Puts ticks at 0, 20, ... 100; the 0 tick shows the unit "(%)" instead of a number.
		for (float i = 0.0f; i < 105; i = i + 20) {
			if (i == 0.0f)
				axisValuesY.add((new AxisValue(i)).setLabel("(%)"));
			else
				axisValuesY.add(new AxisValue(i));
		}
		
		//绘制数据线
		Line lineData = createRingLine();
		// The ring line is restyled as a straight, unfilled line with circle points and value
		// labels turned on.
		lineData.setValues(values);
		lineData.setColor(context.getResources().getColor(R.color.char_water_line));
		lineData.setCubic(false);
		lineData.setShape(ValueShape.CIRCLE);
		lineData.setFilled(false);
		lineData.setHasLabels(true);
		lineData.setHasLabelsOnlyForSelected(false);
		lines.add(lineData);
		
		
		LineChartData data = new LineChartData(lines);
		data.setValueLabelBackgroundAuto(false);
		// The no-data text appears only when isNoData stayed true.
		data.setValueEmpty(createNoData(isNoData));
		data.setValueLabelTextSize(10);
		data.setValueLabelTypeface(Typeface.DEFAULT);
		data.setValueLabelOffset(3);

		Axis axisX = new Axis(axisValuesX).setHasSeparationLine(false).setHasLines(false).setTextColor(Color.parseColor("#666666")).setLineColor(Color.parseColor("#e5e5e5"));
		data.setAxisXBottom(axisX);
		Axis axisY = new Axis(axisValuesY).setInside(false).setHasSeparationLine(false).setLineColor(Color.parseColor("#e5e5e5"))
				.setHasLines(true).setHasTiltedLabels(false).setTextColor(Color.parseColor("#666666")).setSeparationLineColor(Color.parseColor("#e5e5e5"));
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.POSITIVE_INFINITY);
		chatView.setLineChartData(data);
		// Viewport calculation is turned off after the data is set, so the range set below is
		// kept.
		chatView.setViewportCalculationEnabled(false);
		
		Viewport v = chatView.getMaximumViewport();
		// Keeps the left and right of the current maximum viewport and fixes y to 0..100; top is
		// given before bottom.
		v.set(v.left, 100, v.right, 0);
		chatView.setMaximumViewport(v);
		chatView.setCurrentViewport(v);
		chatView.setZoomType(ZoomType.HORIZONTAL);
	}

	@Override
	public void drawOil(LineChartView chatView, List<PartData> datas,
			String... names) {
		// Unlike drawWater, this chart stays interactive, though zoom is off.
		chatView.setInteractive(true);
		chatView.setZoomEnabled(false);

		List<PointValue> values = new ArrayList<PointValue>();
		List<Line> lines = new ArrayList<Line>();

		// 容错线
		Line emptyLineData = createLine(26);
		lines.add(emptyLineData);
		
		boolean isNoData = true; // 无数据
		if (datas != null && !datas.isEmpty()) {
			isNoData = false;
			
			//绘制标准线
			List<PointValue> valuesAvg1 = new ArrayList<PointValue>();
			// Two dashed lines, at 15 and 25 and in the same color, bound a reference band; both
			// are added before the readings line.
			for (int x = 0; x < 26; x++) {
				valuesAvg1.add(new PointValue(x, 15));
			}
			Line lineGray1 = createDashedLine();
			lineGray1.setColor(context.getResources().getColor(R.color.char_oil_avg));
			lineGray1.setValues(valuesAvg1);
			
			List<PointValue> valuesAvg2 = new ArrayList<PointValue>();
			for (int x = 0; x < 26; x++) {
				valuesAvg2.add(new PointValue(x, 25));
			}
			Line lineGray2 = createDashedLine();
			lineGray2.setColor(context.getResources().getColor(R.color.char_oil_avg));
			lineGray2.setValues(valuesAvg2);
			lines.add(lineGray1);
			lines.add(lineGray2);

			// Uses the same in-place text sort and reverse as drawWater.
			Collections.sort(datas, new Comparator<PartData>() {
				@Override
				public int compare(PartData left, PartData right) {
					return left.getMeasuretime()
							.compareTo(right.getMeasuretime());
				}
			});
			
			Collections.reverse(datas);
			
			// These are the lowest and highest oil readings; as in drawWater, only their measure
			// times are used to choose the labelled points.
			PartData minData = Collections.min(datas, new Comparator<PartData>() {
				public int compare(PartData lhs, PartData rhs) {
					return lhs.getOil() > rhs.getOil() ? 1 : -1;
				}
			});
			
			PartData maxData = Collections.max(datas, new Comparator<PartData>() {
				public int compare(PartData lhs, PartData rhs) {
					return lhs.getOil() > rhs.getOil() ? 1 : lhs.getOil() == rhs
							.getOil() ? 0 : -1;
				}
			});
			
			for (int i = 0; i < datas.size(); i++) {
				PartData partData = datas.get(i);
				if (!TextUtils.isEmpty(partData.getMeasuretime())) {
					String resultParseDate = DateTime.convert(
							DateTime.convert(partData.getMeasuretime(),
									"yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss"),
							"yyyy-M-d HH:mm:ss", "HH:mm:ss");
					if (!TextUtils.isEmpty(resultParseDate)) {
						double value = partData.getOil();
						// The rule is the same as in drawWater: readings that match the min's or
						// max's measure time get a dot and a label ending in %, and the rest are
						// plain.
						if(!partData.getMeasuretime().equals(minData.getMeasuretime()) &&
								!partData.getMeasuretime().equals(maxData.getMeasuretime())){
							values.add(new PointValue(parseTime(resultParseDate), (float)value)
								.setDrawPoint(false)
								.setHashLable(false));
						}else{
							values.add(new PointValue(parseTime(resultParseDate), (float)value)
								.setPointRadius(4)
								.setLableBackgroundColor(Color.TRANSPARENT)
								.setLabel(String.format("%.1f", value) + "%")
								.setPointColor(context.getResources().getColor(R.color.char_oil_line_txt))
								.setHashLable(true)
								.setLableColor(context.getResources().getColor(R.color.char_oil_line_txt)));
						}
					}
				}
			}	
		}
		
		List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
		for (float x = 0.0f; x < 26; x = x + 4.0f) {
			axisValuesX.add(new AxisValue(x).setLabel(formatTime(x) + " "));
		}

		List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		// Uses the same 0..100 percent scale, with "(%)" at 0, as drawWater.
		for (float i = 0.0f; i < 105; i = i + 20) {
			if (i == 0.0f)
				axisValuesY.add((new AxisValue(i)).setLabel("(%)"));
			else
				axisValuesY.add(new AxisValue(i));
		}
		
		//绘制数据线
		Line lineData = createRingLine();
		lineData.setValues(values);
		lineData.setColor(context.getResources().getColor(R.color.char_oil_line));
		lineData.setCubic(false);
		lineData.setShape(ValueShape.CIRCLE);
		lineData.setFilled(false);
		lineData.setHasLabels(true);
		lineData.setHasLabelsOnlyForSelected(false);
		lines.add(lineData);

		LineChartData data = new LineChartData(lines);
		data.setValueLabelBackgroundAuto(false);
		data.setValueEmpty(createNoData(isNoData));
		data.setValueLabelTextSize(10);
		data.setValueLabelTypeface(Typeface.DEFAULT);
		data.setValueLabelOffset(3);
		
		Axis axisX = new Axis(axisValuesX).setHasSeparationLine(false).setHasLines(false).setTextColor(Color.parseColor("#666666")).setLineColor(Color.parseColor("#e5e5e5"));
		data.setAxisXBottom(axisX);
		
		Axis axisY = new Axis(axisValuesY).setInside(false).setHasSeparationLine(false).setLineColor(Color.parseColor("#e5e5e5"))
				.setHasLines(true).setHasTiltedLabels(false).setTextColor(Color.parseColor("#666666")).setSeparationLineColor(Color.parseColor("#e5e5e5"));
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.POSITIVE_INFINITY);
		chatView.setLineChartData(data);
		chatView.setViewportCalculationEnabled(false);
		
		Viewport v = chatView.getMaximumViewport();
		
		// Fixes y to 0..100 while keeping the left and right already in the viewport.
		v.set(v.left, 100, v.right, 0);
		chatView.setMaximumViewport(v);
		chatView.setCurrentViewport(v);
		chatView.setZoomType(ZoomType.HORIZONTAL);
		
	}

	@Override
	public void drawElasticity(LineChartView chatView, List<PartData> datas,
			String... names) {
		chatView.setInteractive(true);
		chatView.setZoomEnabled(false);
		
		// Clicks are turned off on top of the touch settings above.
		chatView.setClickable(false);
		chatView.setZoomEnabled(false);
		
		List<PointValue> values = new ArrayList<PointValue>();
		List<Line> lines = new ArrayList<Line>();

		// 容错线
		Line emptyLineData = createLineWithValue(26, 5);
		lines.add(emptyLineData);

		boolean isNoData = true; // 无数据
		if (datas != null && !datas.isEmpty()) {
			isNoData = false;
			
			List<PointValue> valuesAvg = new ArrayList<PointValue>();
			for (int x = 0; x < 26; x++) {
				// A single dashed reference line sits at 3.7.
				valuesAvg.add(new PointValue(x, 3.7f));
			}
			Line lineGray = createDashedLine();
			lineGray.setColor(context.getResources().getColor(R.color.char_elasticity_avg));
			lineGray.setValues(valuesAvg);
			lines.add(lineGray);

			// Sorts the caller's list in place and then reverses it, as the other two methods do.
			Collections.sort(datas, new Comparator<PartData>() {
				@Override
				public int compare(PartData left, PartData right) {
					return left.getMeasuretime()
							.compareTo(right.getMeasuretime());
				}
			});
			
			Collections.reverse(datas);
			
			// These are the lowest and highest elasticity readings, compared the same way as water
			// and oil.
			PartData minData = Collections.min(datas, new Comparator<PartData>() {
				public int compare(PartData lhs, PartData rhs) {
					return lhs.getElasticity() > rhs.getElasticity() ? 1 : -1;
				}
			});
			PartData maxData = Collections.max(datas, new Comparator<PartData>() {
				public int compare(PartData lhs, PartData rhs) {
					return lhs.getElasticity() > rhs.getElasticity() ? 1 : lhs.getElasticity() == rhs
							.getElasticity() ? 0 : -1;
				}
			});
			
			for (int i = 0; i < datas.size(); i++) {
				PartData partData = datas.get(i);
				if (!TextUtils.isEmpty(partData.getMeasuretime())) {
					String measuretime = partData.getMeasuretime();
					String resultParseDate = DateTime.convert(
							DateTime.convert(measuretime, "yyyy-M-d HH:mm:ss",
									"yyyy-M-d HH:mm:ss"), "yyyy-M-d HH:mm:ss",
							"HH:mm:ss");
					if (!TextUtils.isEmpty(resultParseDate)) {
						double value = partData.getElasticity();
						// Labelled points show the value with one decimal and no percent sign, so
						// 3.66 gives "3.7".
						if(!measuretime.equals(minData.getMeasuretime()) &&
								!measuretime.equals(maxData.getMeasuretime())){
							values.add(new PointValue(parseTime(resultParseDate), (float)value)
								.setDrawPoint(false)
								.setHashLable(false));
						}else{
							values.add(new PointValue(parseTime(resultParseDate), (float)value)
								.setPointRadius(4)
								.setLableBackgroundColor(Color.TRANSPARENT)
								.setLabel(String.format("%.1f", value))
								.setPointColor(context.getResources().getColor(R.color.char_elasticity_line_txt))
								.setHashLable(true)
								.setLableColor(context.getResources().getColor(R.color.char_elasticity_line_txt)));
						}
					}
				}
			}
		}
		
		List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
		for (float x = 0.0f; x < 26; x = x + 4.0f) {
			axisValuesX.add(new AxisValue(x).setLabel(formatTime(x) + " "));
		}

		List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
		// Puts ticks at 0, 2, ... 10; the 10.5 bound lets 10 in, and the 0 tick has an empty
		// label.
		for (float i = 0.0f; i < 10.5f; i = i + 2f) {
			if (i == 0.0f)
				axisValuesY.add((new AxisValue(i)).setLabel(""));
			else
				axisValuesY.add(new AxisValue(i));
		}
		
		//绘制数据线
		Line lineData = createRingLine();
		lineData.setValues(values);
		lineData.setColor(context.getResources().getColor(R.color.char_elasticity_line));
		lineData.setCubic(false);
		lineData.setShape(ValueShape.CIRCLE);
		lineData.setFilled(false);
		lineData.setHasLabels(true);
		lineData.setHasLabelsOnlyForSelected(false);
		lines.add(lineData);

		LineChartData data = new LineChartData(lines);
		data.setValueLabelBackgroundAuto(false);
		data.setValueEmpty(createNoData(isNoData));
		data.setValueLabelTextSize(10);
		data.setValueLabelTypeface(Typeface.DEFAULT);
		data.setValueLabelOffset(3);
		
		Axis axisX = new Axis(axisValuesX).setHasSeparationLine(false).setHasLines(false).setTextColor(Color.parseColor("#666666")).setLineColor(Color.parseColor("#e5e5e5"));
		data.setAxisXBottom(axisX);
		
		Axis axisY = new Axis(axisValuesY).setInside(false).setHasSeparationLine(false).setLineColor(Color.parseColor("#e5e5e5"))
				.setHasLines(true).setHasTiltedLabels(false).setTextColor(Color.parseColor("#666666")).setSeparationLineColor(Color.parseColor("#e5e5e5"));
		data.setAxisYLeft(axisY);
		
		data.setBaseValue(Float.POSITIVE_INFINITY);
		chatView.setLineChartData(data);
		chatView.setViewportCalculationEnabled(false);
		
		Viewport v = chatView.getMaximumViewport();
		// Fixes y to 0..10 to match the elasticity axis.
		v.set(v.left, 10, v.right, 0);
		chatView.setMaximumViewport(v);
		chatView.setCurrentViewport(v);
		chatView.setZoomType(ZoomType.HORIZONTAL);
	}
}
