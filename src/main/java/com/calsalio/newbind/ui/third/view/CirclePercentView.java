/*
 * Draws circular progress. Measuring fixes a center and a radius inset by the marker radius.
 * Drawing paints a ring, a filled interior, four markers at the 12, 3, 6 and 9 o'clock positions
 * and a clockwise arc from 12 o'clock, then draws a success icon over each marker the arc has
 * reached. setPercent turns a percentage into degrees, stores it and requests a redraw.
 */
package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calsalio.newbind.ui.R;

public class CirclePercentView extends View {
    /**
     * After an exact measure, half the width minus markerRadius; e.g. width 300 gives 150 - 20 =
     * 130, leaving room for the markers.
     */
    private float radius; //半径
    private float centerX; //园心坐标
    private float centerY;
    private float sweepAngle; //扇形扫过的角度
    private float startAngle; //开始角度
    /**
     * Set together with targetAngle to the same value, so progress jumps rather than animates.
     */
    private float angle;  //当前角度
    private float targetAngle; //目标角度
    private int measuredWidth;
    private int measuredHeight;
    private Bitmap successIcon;
    /**
     * Used directly as pixels for marker size, insets and icon size (icons are 4 × markerRadius
     * square).
     */
    private float markerRadius = 20;//弧线上标记图标半径

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStartAngle();//初始化位置，12点处
    }

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initStartAngle() {
        startAngle = -90f;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The success icon is decoded again on every measure pass.
        successIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sucess_circle);

        // With no radius yet, a non-exact pass sizes a square from resolveSize as if it were exact.
        if (widthMeasureMode != MeasureSpec.EXACTLY && radius == 0) {
            width = height = resolveSize(widthMeasureSpec);
            widthMeasureMode = MeasureSpec.EXACTLY;
        }

        // Exact size: width 300, height 300 gives center (150, 150) and radius 130; width / 2 is
        // integer division before it becomes a float.
        if (widthMeasureMode == MeasureSpec.EXACTLY) {
            radius = width / 2;
            radius = radius - markerRadius;
            centerX = width / 2;
            centerY = height / 2;
            measuredWidth = width;
            measuredHeight = height;
        }
        // Sized from the current radius, which the first pass has already set. Other modes reuse
        // the last measured size.
        if (widthMeasureMode == MeasureSpec.AT_MOST) {
            measuredWidth = (int) (radius * 2);
            measuredHeight = (int) (radius * 2);
            centerX = radius;
            centerY = radius;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    private void measureSquare(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(widthMeasureSpec), resolveSize(widthMeasureSpec));
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        measuredWidth = measuredHeight = Math.min(measuredWidth, measuredHeight);
    }

    /**
     * Defaults to 300: EXACTLY returns the given size, AT_MOST caps it at 300 (500 gives 300, 200
     * gives 200), and UNSPECIFIED returns 300.
     */
    private int resolveSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 300;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, size);
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        //画圆型背景
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circle_bg_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // The ring is drawn at radius minus markerRadius, and the interior 5 pixels inside it.
        canvas.drawCircle(centerX, centerY, radius - markerRadius, paint);

        //画圆型内部
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circle_in_color));
        canvas.drawCircle(centerX, centerY, radius - markerRadius - 5, paint);

        // The arc sweeps the current angle clockwise from startAngle, −90°, i.e. 12 o'clock.
        sweepAngle = angle;

        //画底部标记
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circle_bg_color));
        canvas.drawCircle(centerX, centerY - radius + markerRadius, markerRadius, paint);
        canvas.drawCircle(markerRadius * 2, centerY, markerRadius, paint);
        canvas.drawCircle(centerX * 2 - markerRadius * 2, centerY, markerRadius, paint);
        canvas.drawCircle(centerX, centerY + radius - markerRadius, markerRadius, paint);

        //画圆弧
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.circle_arc_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // For a 300 square (radius 130, center 150) the bounds are 40, 40, 260, 260, an arc of
        // radius 110 that lies on the ring.
        RectF rectF = new RectF(markerRadius * 2, markerRadius * 2 + centerY - radius - markerRadius, measuredWidth - markerRadius * 2, measuredHeight - markerRadius * 2 - centerY + radius + markerRadius);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);

        //画完成图标
        Rect src = null;
        Rect des;
        int left;
        int top;
        int right;
        int bottom;
        left = 0;
        top = (int) (centerY - markerRadius * 2);
        right = (int) (left + markerRadius * 4);
        bottom = (int) (top + markerRadius * 4);
        // The left marker's icon appears from 270°, i.e. 75 %.
        if (sweepAngle >= 270) {
            canvas.drawBitmap(successIcon, src, new Rect(left, top, right, bottom), paint);
        }

        left = (int) (centerX - markerRadius * 2);
        top = (int) (centerY + radius - markerRadius * 3);
        right = (int) (left + markerRadius * 4);
        bottom = (int) (top + markerRadius * 4);
        // The bottom marker's icon appears from 180°, i.e. 50 %.
        if (sweepAngle >= 180) {
            canvas.drawBitmap(successIcon, src, new Rect(left, top, right, bottom), paint);
        }
        left = (int) (centerX * 2 - markerRadius * 4);
        top = (int) (centerY - markerRadius * 2);
        right = (int) (left + markerRadius * 4);
        bottom = (int) (top + markerRadius * 4);
        // The right marker's icon appears from 90°, i.e. 25 %.
        if (sweepAngle >= 90) {
            canvas.drawBitmap(successIcon, src, new Rect(left, top, right, bottom), paint);
        }

        left = (int) (centerX - markerRadius * 2);
        top = (int) (centerY - radius - markerRadius);
        right = (int) (left + markerRadius * 4);
        bottom = (int) (top + markerRadius * 4);
        // The top icon is drawn for any non-negative angle, including 0.
        if (sweepAngle >= 0) {
            canvas.drawBitmap(successIcon, src, new Rect(left, top, right, bottom), paint);
        }


    }

    /**
     * Converts percent to degrees at 3.6 per percent, e.g. 50 gives 180; anything above 100, such
     * as 101 giving 363.6, throws, while negative values are not checked.
     */
    public void setPercent(float percent) {
        float percentangle = (float) (percent * 3.6);
        if (percentangle > 360) {
            throw new IllegalArgumentException("percent must less than 100!");
        }
        setCurAngle(percentangle);
    }

    private void setCurAngle(float percentangle) {
        targetAngle = percentangle;
        angle = targetAngle;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }
}
