/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.Viewport;

/** A chart of lines. */
public class LineChartView extends AbstractChartView {
    private LineChartData data;
    private final Object renderer = new Object();

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        onDataChanged();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    @Override
    public AbstractChartData getChartData() {
        return data;
    }

    @Override
    public Object getChartRenderer() {
        return renderer;
    }

    @Override
    protected void fitData(Viewport v) {
        fitLines(v, data);
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawLines(canvas, data);
    }
}
