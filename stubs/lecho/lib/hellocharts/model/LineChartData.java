/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/** The lines of a line chart. */
public class LineChartData extends AbstractChartData {
    private List<Line> lines = new ArrayList<>();
    private float baseValue;
    private int valueLabelOffset;

    public LineChartData(List<Line> lines) {
        if (lines != null) {
            this.lines = lines;
        }
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public void setValueLabelOffset(int valueLabelOffset) {
        this.valueLabelOffset = valueLabelOffset;
    }

    public int getValueLabelOffset() {
        return valueLabelOffset;
    }
}
