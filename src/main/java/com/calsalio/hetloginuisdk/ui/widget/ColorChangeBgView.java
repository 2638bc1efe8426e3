/*
 * A view that fills a pill-shaped path with a color blended between two colors. The pill is a
 * rectangle with a semicircle at each end, as wide as the measured width and as tall as twice the
 * radius. setColors splits both colors into red, green and blue values and per-channel
 * differences, then paints the start color. setColorFlactor blends alpha and the three channels by
 * a factor and redraws. onMeasure rebuilds the path whenever the measured size changes, and onDraw
 * fills it. Call setColors before setColorFlactor, since the channel fields otherwise stay 0.
 */
package com.calsalio.hetloginuisdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calsalio.log.Logc;

public class ColorChangeBgView extends View {
    /**
     * The length of the straight top and bottom edges between the two end circles.
     */
    private int rectWidth;
    private int radius;
    private RectF leftArc;
    private RectF rightArc;
    private Paint paint;
    private int width;
    private Path path;
    private boolean firstMeasure = true;
    //最初颜色，int表示
    private int startColor;
    //最终颜色，int表示
    private int endColor;
    //当前颜色，初始化为startColor
    private int currentColor;

    //初始颜色三原色值
    private int startRed;
    private int startGreen;
    private int startBlue;

    //最终颜色三原色值
    private int endRed;
    private int endGreen;
    private int endBlue;

    //当前变色量R,G,B
    private int deltaRed;
    private int deltaGreen;
    private int deltaBlue;

    public ColorChangeBgView(Context context) {
        super(context);
        initPaints();
    }

    public ColorChangeBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        path = new Path();
        leftArc = new RectF(0, 0, 0, 0);
        rightArc = new RectF(0, 0, 0, 0);
    }

    /**
     * 设置初始颜色和最终颜色
     *
     * @param startColor
     * @param endColor
     */
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Resets the blend so the view shows the start color until setColorFlactor is called.
        this.currentColor = this.startColor;

        //Android中的32bit颜色值格式是0xAARRGGBB，
        //其中AA == alpha，RR == red，GG == green，BB == blue。所以下面int值换颜色
        startRed = (this.startColor & 0x00ff0000) >> 16;
        startGreen = (this.startColor & 0x0000ff00) >> 8;
        startBlue = (this.startColor & 0x000000ff);
        endRed = (this.endColor & 0x00ff0000) >> 16;
        endGreen = (this.endColor & 0x0000ff00) >> 8;
        endBlue = (this.endColor & 0x000000ff);

        // The differences may be negative when a channel gets darker from start to end.
        deltaRed = endRed - startRed;
        deltaGreen = endGreen - startGreen;
        deltaBlue = endBlue - startBlue;

        paint.setColor(this.startColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is built on the first measure and rebuilt whenever the measured size changes.
        if (firstMeasure || width != MeasureSpec.getSize(widthMeasureSpec)
                || radius != (int) (MeasureSpec.getSize(heightMeasureSpec) / 2.0F)) {
            // Uses the spec sizes, not getMeasuredWidth or getMeasuredHeight. The radius is half
            // the height, truncated, so a height of 101 gives 50.
            firstMeasure = false;
            width = MeasureSpec.getSize(widthMeasureSpec);
            radius = (int) (MeasureSpec.getSize(heightMeasureSpec) / 2.0F);
            rectWidth = width - 2 * radius;

            // For width 300 and height 100: radius 50, rectWidth 200, left circle box
            // (0,0,100,100), right circle box (200,0,300,100).
            leftArc.set(0, 0, 2 * radius, 2 * radius);
            rightArc.set(width - 2 * radius, 0, width, 2 * radius);

            // The outline runs along the top edge, around the right half-circle from the top
            // (270°) down to the bottom, back along the bottom, then around the left half-circle
            // from the bottom (90°) up to the top. arcTo links each arc to the path with a line,
            // and filling closes the shape.
            path.reset();
            path.moveTo(radius, 0);

            path.lineTo(radius + rectWidth, 0);

            path.arcTo(rightArc, 270, 180);

            path.lineTo(radius, 2 * radius);

            path.arcTo(leftArc, 90, 180);
        }
        Logc.d("Measure", width + "", false);
        Logc.d("mRadius", radius + "", false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * 根据比例因子设置View的当前颜色
     *
     * @param colorFlactor
     */
    public void setColorFlactor(float colorFlactor) {
        //0x??RRGGBB
        currentColor = Color.argb((int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * colorFlactor), (int) (startRed + deltaRed * colorFlactor), (int) (startGreen + deltaGreen * colorFlactor), (int) (startBlue + deltaBlue * colorFlactor));

        paint.setColor(currentColor);

        // Schedules onDraw so the path is filled with the new paint color.
        invalidate();
    }
}
