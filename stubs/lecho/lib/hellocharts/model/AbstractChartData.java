/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

import android.graphics.Typeface;

/** What every chart's data holds besides its values: axes, label style and the no-data notice. */
public abstract class AbstractChartData {
    private Axis axisXBottom;
    private Axis axisYLeft;
    private NoData valueEmpty;
    private boolean valueLabelBackgroundAuto = true;
    private int valueLabelTextSize = 12;
    private Typeface valueLabelTypeface;

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisYLeft(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setValueEmpty(NoData valueEmpty) {
        this.valueEmpty = valueEmpty;
    }

    public NoData getValueEmpty() {
        return valueEmpty;
    }

    public void setValueLabelBackgroundAuto(boolean valueLabelBackgroundAuto) {
        this.valueLabelBackgroundAuto = valueLabelBackgroundAuto;
    }

    public void setValueLabelTextSize(int valueLabelTextSize) {
        this.valueLabelTextSize = valueLabelTextSize;
    }

    public int getValueLabelTextSize() {
        return valueLabelTextSize;
    }

    public void setValueLabelTypeface(Typeface valueLabelTypeface) {
        this.valueLabelTypeface = valueLabelTypeface;
    }

    public Typeface getValueLabelTypeface() {
        return valueLabelTypeface;
    }
}
