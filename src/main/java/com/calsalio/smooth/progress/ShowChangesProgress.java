/*
 * Draws a rounded track with a colored span between two percents and a white dot at one end of
 * that span, so a move from one value to another can be shown. Sizes and colors start from
 * defaults and are overridden by the SmoothProgressWithNumber attributes; setPercents or the
 * single setters store fractions and redraw, and animatePercents grows both ends from 0 together.
 * Height wraps to the taller of track and dot.
 */
package com.calsalio.smooth.progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 显示变化的进度条
 */

public class ShowChangesProgress extends View {

    private Paint paint;
    private int progressHeight;
    private int progressColor;
    private int progressBackColor;
    /**
     * Fractions of the usable track, expected in 0..1; startPercent is the left edge of the
     * colored span, endPercent the right.
     */
    private float startPercent, endPercent;
    private int circleRadius;
    /**
     * Chooses which end of the span carries the dot; false puts it at endPercent.
     */
    private boolean circleAtStart;

    public ShowChangesProgress(Context context) {
        this(context, null);
    }


    public ShowChangesProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowChangesProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults are assigned before readAttributes so they act as fallbacks for attributes
        // missing from the layout.
        progressHeight = DensityUtil.dip2px(getContext(), 5);
        circleRadius = DensityUtil.dip2px(getContext(), 5);
        progressColor = 0xFFFC00D1;
        progressBackColor = 0xFFD3D6DA;

        readAttributes(attrs);

        paint = new Paint();
        paint.setAntiAlias(true);

    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SmoothProgressWithNumber);
        // Dimensions are read as floats and truncated to whole pixels.
        progressHeight = (int) a.getDimension(R.styleable.SmoothProgressWithNumber_progress_height, progressHeight);
        progressColor = a.getColor(R.styleable.SmoothProgressWithNumber_progress_color, progressColor);
        progressBackColor = a.getColor(R.styleable.SmoothProgressWithNumber_progress_back_color, progressBackColor);
        circleRadius = (int) a.getDimension(R.styleable.SmoothProgressWithNumber_progress_circle_radius, circleRadius);
        a.recycle();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {


        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        canvas.save();
        // Moves the origin to the vertical middle so bar and dot are drawn symmetrically around y
        // = 0.
        canvas.translate(0, getHeight() / 2);
        // Insets both ends by the dot radius plus 1.5 dp so a dot at 0 or 1 stays inside the view.
        int diff = circleRadius + DensityUtil.dip2px(getContext(), 1.5f);
        // Maps each fraction onto [diff, width - diff]; with width 300, diff 20, start 0.25 and
        // end 0.75 the usable 260 px gives startX 85 and endX 215.
        float startX = (getMeasuredWidth() - diff * 2) * startPercent + diff;
        float endX = (getMeasuredWidth() - diff * 2) * endPercent + diff;

        //画进度条
        paint.setColor(progressBackColor);
        // The back track runs from 0 to endX + diff, 235 in the example, and the colored span then
        // covers 65 to 235 over it.
        canvas.drawRoundRect(new RectF(0, -progressHeight / 2, endX + diff, progressHeight / 2), 20, 20, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(new RectF(startX - diff, -progressHeight / 2, endX + diff, progressHeight / 2), 20, 20, paint);

        paint.setColor(Color.WHITE);
        //画小圆点
        if (circleAtStart) {
            canvas.drawCircle(startX, 0, circleRadius, paint);
        } else {
            canvas.drawCircle(endX, 0, circleRadius, paint);
        }

        canvas.restore();

    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            // Even an exact height is raised to fit the bar or the dot, whichever is taller.
            result = Math.max(specSize, Math.max(progressHeight, circleRadius * 2));
        } else {
            result = Math.max(progressHeight, circleRadius * 2);
            if (specMode == MeasureSpec.AT_MOST) {// wrap_content
                result = Math.min(specSize, result);
            }
        }
        return result;
    }

    public void setProgressColor(String color) {
        // Color.parseColor throws IllegalArgumentException for unrecognised strings; none of the
        // color setters redraw on their own.
        progressColor = Color.parseColor(color);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressBackColor(String progressBackColor) {
        this.progressBackColor = Color.parseColor(progressBackColor);
    }

    public void setProgressBackColor(int progressBackColor) {
        this.progressBackColor = progressBackColor;
    }

    public void setStartPercent(float startPercent) {
        this.startPercent = startPercent;
        invalidate();
    }

    public void setEndPercent(float endPercent) {
        this.endPercent = endPercent;
        invalidate();
    }

    public void setCircleAtStart(boolean circleAtStart) {
        // Does not call invalidate, so the change appears on the next redraw.
        this.circleAtStart = circleAtStart;
    }

    public void setPercents(float startPercent, float endPercent) {
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        invalidate();
    }

    public void animatePercents(float startPercent, float endPercent, long totalAnimationTime) {
        // ObjectAnimator finds setStartPercent and setEndPercent by these property names, so those
        // setters must stay public and keep their names; each frame goes through them and
        // invalidates. Both ends start from 0 and run linearly for the same time.
        ObjectAnimator startAnim = ObjectAnimator.ofFloat(this, "startPercent", 0, startPercent);
        startAnim.setDuration(totalAnimationTime);
        startAnim.setInterpolator(new LinearInterpolator());

        ObjectAnimator endAnim = ObjectAnimator.ofFloat(this, "endPercent", 0, endPercent);
        endAnim.setDuration(totalAnimationTime);
        endAnim.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(startAnim, endAnim);
        set.start();


    }
}
