/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.ComboLineColumnChartRenderer;

/** A column chart with lines over it. */
public class ComboLineColumnChartView extends AbstractChartView {
    private ComboLineColumnChartData data;
    private final ComboLineColumnChartRenderer renderer = new ComboLineColumnChartRenderer();

    public ComboLineColumnChartView(Context context) {
        super(context);
    }

    public ComboLineColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComboLineColumnChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setComboLineColumnChartData(ComboLineColumnChartData data) {
        this.data = data;
        onDataChanged();
    }

    public ComboLineColumnChartData getComboLineColumnChartData() {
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
        if (data == null) {
            return;
        }
        if (data.getColumnChartData() != null) {
            int i = 0;
            for (Column column : data.getColumnChartData().getColumns()) {
                v.left = Math.min(v.left, i - 0.5f);
                v.right = Math.max(v.right, i + 0.5f);
                for (SubcolumnValue sub : column.getValues()) {
                    v.bottom = Math.min(v.bottom, Math.min(0, sub.getValue()));
                    v.top = Math.max(v.top, sub.getValue());
                }
                i++;
            }
        }
        fitLines(v, data.getLineChartData());
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (data == null) {
            return;
        }
        renderer.getColumnChartRenderer().draw(canvas, this, data.getColumnChartData());
        // Lines are drawn by the base view here and not by the combo renderer, which in this stub
        // holds only a column renderer, whereas in hellocharts the combo renderer draws both.
        drawLines(canvas, data.getLineChartData());
    }
}
