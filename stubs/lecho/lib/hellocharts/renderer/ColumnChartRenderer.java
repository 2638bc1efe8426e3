/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.AbstractChartView;

/** Draws the columns of a chart: column i centred at x = i, each bar from 0 up to its value. */
public class ColumnChartRenderer {
    private int fixedColumnWidth;
    private boolean autoR;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setFixedColumnWidth(int fixedColumnWidth) {
        this.fixedColumnWidth = fixedColumnWidth;
    }

    /** Auto width: a column never gets wider than its slot, whatever the fixed width. */
    public void setAutoR(boolean autoR) {
        this.autoR = autoR;
    }

    public void draw(Canvas canvas, AbstractChartView chart, ColumnChartData data) {
        if (data == null) {
            return;
        }
        List<Column> columns = data.getColumns();
        float slot = Math.abs(chart.toPixelX(1) - chart.toPixelX(0));
        float width = fixedColumnWidth > 0 ? fixedColumnWidth : slot * 0.6f;
        if (autoR && width > slot * 0.8f) {
            width = slot * 0.8f;
        }
        float floor = Math.max(0f, chart.getCurrentViewport().bottom);
        for (int i = 0; i < columns.size(); i++) {
            List<SubcolumnValue> subs = columns.get(i).getValues();
            if (subs.isEmpty()) {
                continue;
            }
            float subWidth = width / subs.size();
            float left = chart.toPixelX(i) - width / 2;
            for (int k = 0; k < subs.size(); k++) {
                SubcolumnValue sub = subs.get(k);
                if (sub.getValue() <= floor) {
                    continue;
                }
                paint.setColor(sub.getColor());
                canvas.drawRect(left + k * subWidth, chart.toPixelY(sub.getValue()),
                        left + (k + 1) * subWidth, chart.toPixelY(floor), paint);
            }
        }
    }
}
