/*
 * A custom View that draws a progress value in one of three looks chosen by progressStyle: a
 * horizontal bar with a numbered thumb, a ring with an arc and an end dot, or a circle filled by a
 * wave. All three read the percent field, a fraction from 0 to 1. setPercent clamps and stores it
 * directly. setSmoothPercent and animateToPercent pass the target to a lazily created
 * SmoothHandler that holds only a weak reference to this view. Sizes and colours start as dp/sp
 * defaults in the constructor and are then overridden by styled attributes. onMeasure and onDraw
 * both branch on progressStyle so the measured shape fits the drawing.
 */
package com.calsalio.smooth.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class SmoothProgressWithNumber extends View implements ISmoothTarget {

    private int progressHeight;
    private int circleRadius;
    /**
     * Fraction of completion; setPercent keeps it within 0..1.
     */
    private float percent;

    /**
     * Off-screen bitmap used only by the wave style; it is created on the first wave draw at the
     * view's size at that moment, and mCanvas draws into it.
     */
    private Bitmap mCacheBitmap;

    private int textColor;
    private int textSize;

    private int subTextSize;
    private int subTextColor;

    /**
     * 0 selects the horizontal bar, 1 the ring, and 2 or any other value the wave.
     */
    private int progressStyle;

    private Paint paint = new Paint();
    private Paint mPaintArc = new Paint();
    private Canvas mCanvas;
    private int progressColor;
    private int progressBackColor;
    private Path mPath = new Path();
    private String subText;

    public SmoothProgressWithNumber(Context context) {
        this(context, null);
    }

    public SmoothProgressWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothProgressWithNumber(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        // These dp/sp defaults apply only when the matching attribute is absent, since
        // initAttributes passes them as fallbacks.
        progressHeight = DensityUtil.dip2px(getContext(), 5);
        circleRadius = DensityUtil.dip2px(getContext(), 5);
        progressColor=0xFFFC00D1;
        progressBackColor=0xFFD3D6DA;
        textColor=0xFFFC00D1;
        textSize=DensityUtil.sp2px(getContext(), 10);
        subTextColor=0xFFFC00D1;
        subTextSize=DensityUtil.sp2px(getContext(), 10);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.SmoothProgressWithNumber);
        progressHeight = (int) attributes.getDimension(
                R.styleable.SmoothProgressWithNumber_progress_height,
                progressHeight);
        progressColor = attributes.getColor(R.styleable.SmoothProgressWithNumber_progress_color, progressColor);
        progressBackColor = attributes.getColor(R.styleable.SmoothProgressWithNumber_progress_back_color, progressBackColor);
        circleRadius = (int) attributes.getDimension(
                R.styleable.SmoothProgressWithNumber_progress_circle_radius,
                circleRadius);
        progressStyle = attributes.getInt(
                R.styleable.SmoothProgressWithNumber_progress_style, 0);
        textColor = attributes.getColor(
                R.styleable.SmoothProgressWithNumber_progress_text_color,
                textColor);
        textSize = (int) attributes.getDimension(
                R.styleable.SmoothProgressWithNumber_progress_text_size,
                textSize);
        subText = attributes.getString(R.styleable.SmoothProgressWithNumber_progress_sub_text);
        subTextColor = attributes.getColor(R.styleable.SmoothProgressWithNumber_progress_sub_text_color, subTextColor);
        subTextSize = (int) attributes.getDimension(R.styleable.SmoothProgressWithNumber_progress_sub_text_size, subTextSize);
        // All values are read before recycle, because a TypedArray must not be used once recycled.
        attributes.recycle();
        // paint draws both shapes and the number; mPaintArc starts with the sub text settings but
        // is later reused for strokes.
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        mPaintArc.setAntiAlias(true);
        mPaintArc.setTextSize(subTextSize);
        mPaintArc.setColor(subTextColor);
    }

    @Override
    synchronized protected void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        // The horizontal bar takes the full width given, while the ring and wave are made square
        // with width equal to the measured height.
        setMeasuredDimension(progressStyle == 0 ? width : height, height);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        switch (progressStyle) {
            case 0:
                drawHorizontalStyle(canvas);
                break;
            case 1:
                drawCircleStyle(canvas);
                break;
            case 2:
                drawWaveStyle(canvas);
                break;
            default:
                drawWaveStyle(canvas);
                break;
        }
    }

    private void drawHorizontalStyle(Canvas canvas) {
        canvas.save();

        // Moving the origin to the vertical centre lets the bar span -progressHeight/2 to
        // progressHeight/2.
        canvas.translate(0, getHeight() / 2);
        // The track runs from circleRadius to width - circleRadius so the thumb never leaves the
        // view; e.g. width 200, radius 10, percent 0.5 gives 180 * 0.5 + 10 = 100.
        float x = (getMeasuredWidth() - circleRadius * 2) * percent
                + circleRadius;
        paint.setColor(progressBackColor);
        canvas.drawRoundRect(new RectF(circleRadius, -progressHeight / 2,
                getMeasuredWidth() - circleRadius, progressHeight / 2), 10, 10,
                paint);

        paint.setColor(progressColor);
        canvas.drawRoundRect(new RectF(circleRadius, -progressHeight / 2, x,
                progressHeight / 2), 10, 10, paint);

        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, 0, circleRadius, paint);
        // mPaintArc is switched to a 1-pixel grey stroke so the white thumb gets a thin outline.
        mPaintArc.setStyle(Paint.Style.STROKE);
        mPaintArc.setStrokeWidth(1);
        mPaintArc.setColor(Color.parseColor("#dbdbdb"));
        canvas.drawCircle(x, 0, circleRadius,mPaintArc);

        // The cast truncates, so 0.999 shows as 99.
        String progress = (int) (percent * 100) + "";
        float textWidth = paint.measureText(progress);
        // ascent is negative, so this half-sum is negative; using its negation as baseline centres
        // the digits vertically on y = 0.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(textColor);
        canvas.drawText(progress, x - textWidth / 2, -textHeight, paint);

        canvas.restore();
    }

    private void drawCircleStyle(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // The radius leaves circleRadius of margin so the dot at the arc's end stays inside the
        // bounds.
        int radius = getHeight() / 2 - circleRadius;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressBackColor);
        paint.setStrokeWidth(progressHeight);
        canvas.drawCircle(0, 0, radius, paint);

        paint.setColor(progressColor);
        paint.setStrokeWidth(progressHeight);
        float currentAngle = percent * 360;
        // 270 degrees is the top of the circle and the sweep runs clockwise; e.g. percent 0.25
        // sweeps 90 degrees and ends at the right.
        canvas.drawArc(new RectF(-radius, -radius, radius, radius), 270,
                currentAngle, false, paint);

        // Subtracting 90 turns the top-based sweep into a standard angle; percent 0 gives
        // cos(-90), sin(-90) = (0, -radius), the top.
        float cx = (float) (radius * Math.cos(Math.toRadians(currentAngle - 90)));
        float cy = (float) (Math.sin(Math.toRadians(currentAngle - 90)) * radius);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, circleRadius, paint);

        // This style rounds, unlike the other two which truncate, so 0.996 shows as 100 here.
        String progress = String.valueOf(Math.round(percent * 100));
        float textWidth = paint.measureText(progress);
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(textColor);
        canvas.drawText(progress, -textWidth / 2, -textHeight, paint);
        if (subText != null) {
            // The sub text starts 12 pixels past the right edge of the centred number.
            canvas.drawText(subText,(12+textWidth/2),-textHeight,mPaintArc);
        }
        canvas.restore();
    }

    /**
     * 绘制水波效果
     *
     * @param canvas
     */
    private void drawWaveStyle(Canvas canvas) {
        //绘制圆形环绕
        int bloundWidth = progressHeight;
        // The circle is centred at (radius, radius), relying on onMeasure making the view square.
        int radius = getHeight() / 2;

        mPaintArc.setStyle(Paint.Style.STROKE);
        mPaintArc.setStrokeWidth(progressHeight);
        mPaintArc.setColor(progressColor);
        // The stroke is centred on the path, so insetting by half its width puts the ring's outer
        // edge on the bounds.
        canvas.drawCircle(radius, radius, radius - bloundWidth/2f, mPaintArc);

        if (mCacheBitmap == null) {
            mCacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mCacheBitmap);
        }
        mCanvas.save();
        //绘制圆心圆形
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressBackColor);
        // This inner circle, inset by two stroke widths, is the shape that the wave below is
        // masked against.
        mCanvas.drawCircle(radius, radius, radius-bloundWidth*2, paint);

        mPath.reset();
        //水面高度,随进度变化
        float y = (1 - percent) * getHeight() + 4;
        mPath.moveTo(0, y);
        // One cubic curve from left to right with control points above and below the level gives
        // an S-shaped surface; the path then closes along the bottom.
        mPath.cubicTo(getWidth() / 2, y - getHeight() / 4, getWidth() / 2, y + getHeight() / 4, getWidth(), y);
        mPath.lineTo(getWidth(), getHeight());
        mPath.lineTo(0, getHeight());
        mPath.close();
        paint.setColor(progressColor);
        paint.setDither(true);
        // SRC_IN keeps the wave only where the bitmap already has pixels, so it is clipped to the
        // inner circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//取相交
        mCanvas.drawPath(mPath, paint);
        String progress = (int) (percent * 100) + "";
        float textWidth = paint.measureText(progress);
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(textColor);
        // The number uses the same paint, still in SRC_IN mode, so it too appears only inside the
        // circle.
        mCanvas.drawText(progress, radius - textWidth / 2, radius - textHeight , paint);
        mCanvas.restore();

        canvas.drawBitmap(mCacheBitmap, 0, 0, null);
    }

    /**
     * Returns the height: with EXACTLY it adjusts the given size per style, otherwise it uses a
     * content size (bar/thumb height, or about 50dp for the round styles) capped by the size under
     * AT_MOST; e.g. a 5dp bar with a 5dp radius thumb wants 10dp.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int type = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (type == MeasureSpec.EXACTLY) {
            if (progressStyle == 0) {
                result = Math.max(size,
                        Math.max(progressHeight, circleRadius * 2));
            } else if (progressStyle == 1) {
                result = size + circleRadius * 2 - progressHeight;
            } else {
                result = size;
            }
        } else {
            if (progressStyle == 0) {
                result = Math.max(progressHeight, circleRadius * 2);
            } else if (progressStyle == 1) {
                result = circleRadius * 2
                        + DensityUtil.dip2px(getContext(), 50)
                        - progressHeight;
            } else {
                result = DensityUtil.dip2px(getContext(), 50);
            }
            if (type == MeasureSpec.AT_MOST) {
                result = Math.min(size, result);
            }
        }
        return result;
    }

    /**
     * 设置进度条颜色
     */
    public void setProgressColor(String s) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string; no
        // invalidate is issued, so the change shows on the next draw.
        progressColor = Color.parseColor(s);
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    /**
     * 设置进度条背景颜色
     */
    public void setProgressBackColor(String s) {
        progressBackColor = Color.parseColor(s);
    }

    public void setProgressBackColor(int color) {
        progressBackColor = color;
    }

    /**
     * The asset font replaces the typeface of paint only, so it affects the number but not the sub
     * text.
     */
    public void setTypeface() {
        paint.setTypeface(loadTypeface(getContext()));
    }

    @Override
    public float getPercent() {
        return percent;
    }

    /**
     * Stays null until a smooth or animated call needs it.
     */
    private SmoothHandler smoothHandler;

    @Override
    public void setPercent(float percent) {
        // Out-of-range input is clamped, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.
        percent = Math.max(0.0f, Math.min(1.0f, percent));
        if (smoothHandler != null) {
            // The handler is told the value before the equality check, even when the percent is
            // unchanged.
            smoothHandler.syncPercent(percent);
        }
        // A redraw is requested only when the stored value actually changes.
        if (this.percent != percent) {
            this.percent = percent;
            invalidate();
        }
    }


    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().setSmoothPercent(percent);
    }

    @Override
    public void animateToPercent(float percent, long duration) {
        getSmoothHandler().animateToPercent(percent, duration);
    }

    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            // The weak reference keeps the handler from holding the view strongly.
            smoothHandler = new SmoothHandler(
                    new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;
    }

    public static Typeface loadTypeface(Context context) {
        if (context == null) {
            throw new NullPointerException("this context can not be null!");
        }
        // A new Typeface is loaded from the asset on every call.
        return Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
    }
}
