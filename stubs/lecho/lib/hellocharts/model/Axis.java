/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/** An axis: its ticks, colours and whether grid lines are drawn at the ticks. */
public class Axis {
    private List<AxisValue> values = new ArrayList<>();
    private boolean inside;
    private boolean hasSeparationLine = true;
    private boolean hasLines;
    private boolean hasTiltedLabels;
    private int lineColor = 0xFFDDDDDD;
    private int textColor = 0xFF666666;
    private int separationLineColor = 0xFFDDDDDD;

    public Axis(List<AxisValue> values) {
        if (values != null) {
            this.values = values;
        }
    }

    public List<AxisValue> getValues() {
        return values;
    }

    /**
     * Inside placement, the separation line and tilted labels are only stored here and this stub's
     * chart never reads them, whereas hellocharts draws inside labels, a separation line and
     * tilted labels.
     */
    public Axis setInside(boolean inside) {
        this.inside = inside;
        return this;
    }

    public boolean isInside() {
        return inside;
    }

    public Axis setHasSeparationLine(boolean hasSeparationLine) {
        this.hasSeparationLine = hasSeparationLine;
        return this;
    }

    public boolean hasSeparationLine() {
        return hasSeparationLine;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Axis setHasTiltedLabels(boolean hasTiltedLabels) {
        this.hasTiltedLabels = hasTiltedLabels;
        return this;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setSeparationLineColor(int separationLineColor) {
        this.separationLineColor = separationLineColor;
        return this;
    }

    public int getSeparationLineColor() {
        return separationLineColor;
    }
}
