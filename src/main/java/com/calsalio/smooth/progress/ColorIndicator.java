/*
 * Draws a horizontal bar of equal-width color segments across the padded width and, beneath it, a
 * pointer: a small triangle plus a rounded box holding a short label, centered under the segment
 * picked by a 1-based index. Setters only store values; onDraw reads them, clamping the index to
 * the color count and cutting the label to six characters. The wrapped height is bar height plus
 * pointer offset plus box height.
 */
package com.calsalio.smooth.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 彩虹色和已经显示的滑块
 */
public class ColorIndicator extends View {

    /**
     * Height in pixels of the color bar; the pointer is drawn this far below the top.
     */
    private int progressHeight = 40;
    private int indicatorOffset = 15;
    /**
     * The rounded box bottom sits at indicatorOffset + indicatorHeight below the bar; with 15 and
     * 70 that is 85 px.
     */
    private int indicatorHeight = 70;
    /**
     * 1-based segment number the pointer sits under; 1 is the leftmost segment.
     */
    private int index = 1;
    private String indexString = "";

    private Paint paint;
    /**
     * Each entry must be a string Color.parseColor accepts, or drawing throws
     * IllegalArgumentException.
     */
    private String[] colors = new String[]{
            "#fae8d7",
            "#f3d0c0",
            "#dcb1a0",
            "#cda485",
            "#bc9375",
            "#8a6145",
            "#774d3d",
            "#4e2f2a"
    };


    public ColorIndicator(Context context) {
        this(context, null);
    }

    public ColorIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(36);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        //------------------------------画进度条------------------------------
        float left = getPaddingLeft();
        // A null color array draws no bar, and the pointer then spaces eight equal slots.
        if (colors != null) {
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(Color.parseColor(colors[i]));
                // Every segment is width / colors.length wide, so the segments fill the whole
                // width.
                float right = getPaddingLeft() + (float) width * (i + 1) / colors.length;
                canvas.drawRect(left, 0, right, progressHeight, paint);
                left = right;
            }
        }
        //------------------------------画进度条结束------------------------------


        canvas.translate(0, progressHeight);

        //------------------------------画滑块------------------------------
        if (colors != null && index > colors.length) {
            // Clamps in place, so the field keeps the reduced index after the first draw.
            index = colors.length;
        }


        if (indexString.length() > 6) {
            // Also truncates the stored label, so later draws see at most six characters.
            indexString = indexString.substring(0, 6);
        }

        float indexStringWidth = paint.measureText(indexString);

        // Center of segment index. With width 800, eight colors and index 3: 300 - 50 = 250, plus
        // the left padding.
        float segmentWidth = colors != null ? (float) width / colors.length : width / 8;
        float indicatorMiddle = getPaddingLeft() + segmentWidth * index - segmentWidth / 2;
        paint.setColor(Color.parseColor("#336f9a"));

        Path path = new Path();
        // Triangle tip at indicatorOffset, base 40 px wide at indicatorOffset + 20, where the
        // rounded box begins.
        path.moveTo(indicatorMiddle, indicatorOffset);
        path.lineTo(indicatorMiddle - 20, indicatorOffset + 20);
        path.lineTo(indicatorMiddle + 20, indicatorOffset + 20);
        path.close();

        canvas.drawPath(path, paint);
        // The box is at least 60 px wide plus 10 px on each side, so a short label still gets an
        // 80 px box.
        float roundWidth = Math.max(indexStringWidth, 60);
        canvas.drawRoundRect(new RectF(indicatorMiddle - roundWidth / 2 - 10, indicatorOffset + 20, indicatorMiddle + roundWidth / 2 + 10, indicatorHeight + indicatorOffset), 10, 10, paint);

        paint.setColor(Color.parseColor("#FFFFFF"));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The first term shifts the baseline from the text's vertical center; the second is the
        // box center, indicatorOffset + 20 + (indicatorHeight - 20) / 2, which is 60 with the
        // defaults.
        float baseline = ((-fontMetrics.ascent + fontMetrics.bottom) / 2 - fontMetrics.bottom)
                + ((indicatorHeight - 20f) / 2f + (indicatorOffset + 20f));

        canvas.drawText(indexString, indicatorMiddle - indexStringWidth / 2, baseline, paint);

        //------------------------------画滑块 结束------------------------------


        canvas.restore();
    }

    public void setIndex(int index) {
        // Zero becomes 1; other values, negatives included, are stored unchanged.
        this.index = index == 0 ? 1 : index;
    }

    public void setIndexString(String indexString) {
        // Null becomes a single space so measureText and drawText never receive null.
        this.indexString = indexString == null ? " " : indexString;
    }

    public void setProgressHeight(int progressHeight) {
        this.progressHeight = progressHeight;
    }

    public void setColors(String[] colors) {
        this.colors = colors;
    }

    public void setIndicatorOffset(int indicatorOffset) {
        this.indicatorOffset = indicatorOffset;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            result = specSize;
        } else {
            // Defaults give 40 + 15 + 70 = 125 px; under AT_MOST this is capped at the offered
            // size.
            result = progressHeight + indicatorOffset + indicatorHeight;
            if (specMode == MeasureSpec.AT_MOST) {// wrap_content
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
