/*
 * Stand-in for the hellocharts library (lecho.lib.hellocharts, not served by a registry): only the
 * members the skin tester's charts call, drawing the data it is given.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.NoData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * A chart on a Canvas: the left axis (ticks, labels, grid lines), the bottom axis labels, the data
 * drawn by the subclass and the no-data notice. Values map to pixels through the current viewport;
 * while viewport calculation is on, setting data fits the viewport to the values.
 */
public abstract class AbstractChartView extends View {
    private Viewport maximumViewport = new Viewport();
    private Viewport currentViewport = new Viewport();
    private boolean viewportCalculationEnabled = true;
    private boolean zoomEnabled = true;
    private boolean interactive = true;
    private ZoomType zoomType = ZoomType.HORIZONTAL_AND_VERTICAL;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left;
    private float top;
    private float right;
    private float bottom;

    public AbstractChartView(Context context) {
        this(context, null);
    }

    public AbstractChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract AbstractChartData getChartData();

    public abstract Object getChartRenderer();

    /** Grows the viewport to hold every value of the data. */
    protected abstract void fitData(Viewport v);

    /** Draws the values inside the chart area. */
    protected abstract void drawData(Canvas canvas);

    protected void onDataChanged() {
        if (viewportCalculationEnabled) {
            Viewport v = new Viewport();
            v.set(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE);
            fitData(v);
            if (v.left > v.right) {
                v.set(0, 1, 1, 0);
            }
            if (v.top == v.bottom) {
                v.top = v.bottom + 1;
            }
            if (v.left == v.right) {
                v.right = v.left + 1;
            }
            maximumViewport = v;
            currentViewport = new Viewport(v);
        }
        invalidate();
    }

    protected static void fitLines(Viewport v, LineChartData data) {
        if (data == null) {
            return;
        }
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                v.left = Math.min(v.left, p.getX());
                v.right = Math.max(v.right, p.getX());
                v.bottom = Math.min(v.bottom, p.getY());
                v.top = Math.max(v.top, p.getY());
            }
        }
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setMaximumViewport(Viewport v) {
        maximumViewport = new Viewport(v);
        invalidate();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    /**
     * The viewport is copied as given, whereas hellocharts first clamps it to the maximum
     * viewport, so here a range past the data is kept.
     */
    public void setCurrentViewport(Viewport v) {
        currentViewport = new Viewport(v);
        invalidate();
    }

    /**
     * Zoom, zoom type and the interactive flag are only stored, because this stub handles no
     * touch, whereas hellocharts zooms and scrolls an interactive chart by gestures.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    public ZoomType getZoomType() {
        return zoomType;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public float toPixelX(float x) {
        float w = currentViewport.width() == 0 ? 1 : currentViewport.width();
        return left + (x - currentViewport.left) * (right - left) / w;
    }

    public float toPixelY(float y) {
        float h = currentViewport.height() == 0 ? 1 : currentViewport.height();
        return bottom - (y - currentViewport.bottom) * (bottom - top) / h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        AbstractChartData data = getChartData();
        paint.setTextSize(11 * density);
        left = getPaddingLeft() + (data != null && data.getAxisYLeft() != null ? 32 * density : 4 * density);
        right = getWidth() - getPaddingRight() - 12 * density;
        top = getPaddingTop() + 12 * density;
        bottom = getHeight() - getPaddingBottom() - (data != null && data.getAxisXBottom() != null ? 20 * density : 4 * density);
        if (data == null) {
            return;
        }
        // Only the left and bottom axes are drawn, from their given values, and their inside,
        // separation line and tilted-label settings are not read, unlike hellocharts, which
        // honours them.
        Axis yAxis = data.getAxisYLeft();
        if (yAxis != null) {
            for (AxisValue value : yAxis.getValues()) {
                float y = toPixelY(value.getValue());
                if (yAxis.hasLines()) {
                    paint.setColor(yAxis.getLineColor());
                    paint.setStrokeWidth(1);
                    canvas.drawLine(left, y, right, y, paint);
                }
                paint.setColor(yAxis.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(value.getLabel(), left - 4 * density, y + 4 * density, paint);
            }
        }
        Axis xAxis = data.getAxisXBottom();
        if (xAxis != null) {
            paint.setColor(xAxis.getLineColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            for (AxisValue value : xAxis.getValues()) {
                canvas.drawText(value.getLabel(), toPixelX(value.getValue()), bottom + 14 * density, paint);
            }
        }
        canvas.save();
        canvas.clipRect(left, top - 8 * density, right + 8 * density, bottom);
        drawData(canvas);
        canvas.restore();
        NoData noData = data.getValueEmpty();
        if (noData != null && noData.isVisible() && noData.getContent() != null) {
            int color = noData.getTextColor();
            // a colour resource id (as the skin charts pass) is resolved here
            if ((color >>> 24) == 0x7f) {
                color = getResources().getColor(color);
            }
            paint.setColor(color);
            paint.setTextSize(noData.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noData.getContent(), (left + right) / 2, (top + bottom) / 2, paint);
        }
    }

    protected void drawLines(Canvas canvas, LineChartData data) {
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (Line line : data.getLines()) {
            List<PointValue> values = line.getValues();
            if (values.isEmpty() || Color.alpha(line.getColor()) == 0) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getStrokeWidth() * density);
            paint.setPathEffect(line.getPathEffect());
            // Points are always joined by straight segments and the area under them is never
            // filled, whereas hellocharts draws a curve for a cubic line and fills a filled one.
            if (line.hasLines()) {
                Path path = new Path();
                for (int i = 0; i < values.size(); i++) {
                    float x = toPixelX(values.get(i).getX());
                    float y = toPixelY(values.get(i).getY());
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, paint);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            for (PointValue p : values) {
                float x = toPixelX(p.getX());
                float y = toPixelY(p.getY());
                if (line.hasPoints() && p.isDrawPoint()) {
                    paint.setColor(p.getPointColor() != 0 ? p.getPointColor() : line.getColor());
                    float r = (p.getPointRadius() > 0 ? p.getPointRadius() : 3) * density;
                    // Every point is a circle whatever the line's shape, whereas hellocharts draws
                    // SQUARE points as squares.
                    canvas.drawCircle(x, y, r, paint);
                }
                if (line.hasLabels() && p.hasLabel() && p.getLabel() != null) {
                    paint.setColor(p.getLabelColor() != 0 ? p.getLabelColor() : line.getColor());
                    paint.setTextSize(data.getValueLabelTextSize() * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(p.getLabel(), x, y - (6 + data.getValueLabelOffset()) * density, paint);
                }
            }
        }
    }
}
