/*
 * Builds pre-styled hellocharts lines and a no-data message for chart subclasses, and converts
 * between fractional hours and clock text. A subclass takes a line from a factory method and then
 * sets its values and color itself. The invisible constant line spans the x range, the dashed line
 * marks a reference level, and the ring line is restyled to carry readings. formatTime labels the
 * x axis, and parseTime turns a reading's time text into its x position.
 */
package com.calsalio.audioskin.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.calsalio.audioskin.R;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.NoData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;

public class BaseChartHelp {

  protected Context  context;
  protected List<Integer> colors = new ArrayList<Integer>();

  protected BaseChartHelp(Context context) {
    this.context = context;
    colors.add(context.getResources().getColor(R.color.color_ff73d2ff));
    colors.add(context.getResources().getColor(R.color.color_ffffdc71));
    colors.add(context.getResources().getColor(R.color.color_ff79dab7));
  }

  /********************
   * 创建曲线轨迹
   * 
   * @return the line
   */
  protected Line createLine(int pointNum) {
    // Every point sits at y 40.
    return  createLineWithValue(pointNum, 40);
  }
  
  /*********
   * 创建只有值的曲线
   */
  protected Line createLineWithValue(int pointNum, int pointValue){
    // Adds one point per integer x from 0 to pointNum - 1; a pointNum of zero or less gives an
    // empty line.
    List<PointValue> values = new ArrayList<PointValue>();
    for (int i = 0; i < pointNum; i++) {
      values.add(new PointValue(i, pointValue));
    }
    Line lineData = new Line(values);
    // A transparent stroke and zero area transparency keep this line invisible while its points
    // still exist.
    lineData.setColor(Color.TRANSPARENT);
    lineData.setShape(ValueShape.CIRCLE);
    lineData.setAreaTransparency(0);
    lineData.setCubic(false);
    lineData.setFilled(true);
    lineData.setHasLabelsOnlyForSelected(false);
    lineData.setHasLines(true);
    lineData.setStrokeWidth(2);
    lineData.setHasPoints(true);
    return lineData;
  }
  
  protected Line createDashedLine(){
    Line lineGray = new Line();
    lineGray.setFilled(false);
    lineGray.setHasLabelsOnlyForSelected(false);
    lineGray.setHasLines(true);
    lineGray.setStrokeWidth(1);
    lineGray.setHasPoints(false);
    // The dash pattern is 10 on, 10 off, starting at phase 1; the caller sets color and values.
    lineGray.setPathEffect(new DashPathEffect(
        new float[] { 10f, 10f, 10f, 10f }, 1));
    return lineGray;
  }
  
  protected Line createRingLine() {
    Line lineData = new Line();
    lineData.setShape(ValueShape.RING);
    lineData.setCubic(true);
    lineData.setFilled(true);
    lineData.setHasLabelsOnlyForSelected(false);
    lineData.setHasLines(true);
    lineData.setStrokeWidth(1);
    lineData.setHasPoints(true);
    return lineData;
  }

  
  protected NoData createNoData(boolean isNoData){
    // The message is built on every call but is shown only when isNoData is true.
    return new NoData().setContent(context.getString(R.string.have_no_datas)).
    setTextColor(context.getResources().getColor(R.color.color_666666)).setTextSize(14).setStrokeWidth(2).setVisible(isNoData);
  }
 
  protected String formatTime(float input){
    StringBuilder hourText = new StringBuilder();
    // Input is hours with a fraction, truncated to whole minutes: 4.5 gives 270 minutes, which is
    // 4 hours and 30 minutes, so "04:30"; 24 gives "24:00".
    int totalMinutes = (int)(input * 60);
    int hours = (int) Math.floor(totalMinutes / 60);
    int minutes = totalMinutes % 60;
    if(hours < 10)
      hourText.append('0');
    hourText.append(String.valueOf(hours)).append(':');
    
    if(minutes < 10)
      hourText.append('0');
    hourText.append(String.valueOf(minutes));
    return hourText.toString();
  }
  
  protected float parseTime(String input){
    try{
      String[] parts = input.split(":");
      if(parts.length > 1){
        // Minutes are divided by 100 and seconds are dropped, so "13:45:10" gives 13.45. Text with
        // no colon, or with a non-numeric hour or minute, gives 0.
        float min = Float.parseFloat(parts[1]) * 1.0f / 100;
        float hour = Float.parseFloat(parts[0]);
        return hour + min;
      }
    }catch(NumberFormatException e){
      e.printStackTrace();
    }
    return 0.0f;
  }
  
  
}
