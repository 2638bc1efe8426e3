/*
 * Draws a horizontal bar of coloured segments scaled from the first segment's min to the last
 * segment's max, with tags above, descriptions below and an optional circular marker for the
 * value. setSegments and setValue store state and trigger a redraw. onMeasure asks for one text
 * row above and one below the bar. onDraw turns values into x through position and colours the
 * marker through segmentColorOf. Because only the first min and last max set the scale, segments
 * are read in ascending order.
 */
package com.zhouyou.view.segmentedbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of coloured segments laid out by their min and max, with a marker at the value. Above the
 * bar stand the segment tags: "a&b" puts a at the segment's start and b at its end, a single tag
 * stands at the start of the first segment and at the end of any other. Each description is
 * written under its segment.
 */
public class SegmentedBarView extends View {

    private final List<Segment> segments = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float barHeight;
    private final float markerRadius;
    private final float gap;
    /**
     * Null hides the marker.
     */
    private Float value;

    public SegmentedBarView(Context context) {
        this(context, null);
    }

    public SegmentedBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are fixed in dp and sp at construction; attrs and defStyleAttr are only passed on
        // to View.
        barHeight = dp(6);
        markerRadius = dp(6);
        gap = dp(4);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setSegments(List<Segment> segments) {
        this.segments.clear();
        if (segments != null) {
            // Copies the entries into the view's own list, so later edits to the passed list do
            // not reach the view; null clears it.
            this.segments.addAll(segments);
        }
        requestLayout();
        invalidate();
    }

    public void setValue(Float value) {
        this.value = value;
        invalidate();
    }

    private float textHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height adds padding, one text row for tags, one for descriptions, a gap on each side
        // of the bar, and the taller of bar and marker diameter; e.g. a 6dp bar with a 6dp radius
        // gives a 12dp bar row.
        int wanted = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + textHeight() * 2
                + gap * 2 + Math.max(barHeight, markerRadius * 2));
        // Width takes what the parent offers, while resolveSize lets the height spec cap or
        // override the wanted height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    /**
     * The x of v on the bar running from left to right over the segments' whole range.
     */
    float position(float v, float left, float right) {
        // Needs at least one segment; onDraw checks for this before any call.
        float min = segments.get(0).getMinValue();
        float max = segments.get(segments.size() - 1).getMaxValue();
        // A zero or negative range puts every value at left.
        if (max <= min) {
            return left;
        }
        float clamped = Math.max(min, Math.min(max, v));
        // Example: min 0, max 100, left 10, right 210 and v 25 give 60; v 150 is clamped to 100
        // and gives 210.
        return left + (right - left) * (clamped - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments.isEmpty()) {
            return;
        }
        // Inset by markerRadius so a marker at either end stays inside the padding.
        float left = getPaddingLeft() + markerRadius;
        float right = getWidth() - getPaddingRight() - markerRadius;
        // ascent is negative, so subtracting it puts the top of the tag text at the top padding.
        float tagBaseline = getPaddingTop() - textPaint.ascent();
        // The bar row is as tall as the bar or the marker diameter, whichever is larger, and the
        // bar is centred in it.
        float barCenter = getPaddingTop() + textHeight() + gap + Math.max(barHeight, markerRadius * 2) / 2;
        // Description text starts one gap below the bar row.
        float descBaseline = barCenter + Math.max(barHeight, markerRadius * 2) / 2 + gap - textPaint.ascent();

        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            float start = position(segment.getMinValue(), left, right);
            float end = position(segment.getMaxValue(), left, right);
            barPaint.setColor(segment.getColor());
            // Each segment spans its own min to max, so gaps or overlaps between values show as
            // gaps or overlaps on the bar.
            rect.set(start, barCenter - barHeight / 2, end, barCenter + barHeight / 2);
            canvas.drawRect(rect, barPaint);

            String tag = segment.getTag();
            if (tag != null && !tag.isEmpty()) {
                int split = tag.indexOf('&');
                // Only the first & splits: "a&b&c" puts a at the start and b&c at the end, each
                // centred on its x by the CENTER alignment.
                if (split >= 0) {
                    canvas.drawText(tag.substring(0, split), start, tagBaseline, textPaint);
                    canvas.drawText(tag.substring(split + 1), end, tagBaseline, textPaint);
                } else {
                    // A single tag marks the first segment's start and every other segment's end.
                    canvas.drawText(tag, i == 0 ? start : end, tagBaseline, textPaint);
                }
            }
            String description = segment.getDescriptionText();
            if (description != null && !description.isEmpty()) {
                // Centred between the segment's two ends.
                canvas.drawText(description, (start + end) / 2, descBaseline, textPaint);
            }
        }

        if (value != null) {
            float x = position(value, left, right);
            // A white full-radius circle, then a half-radius dot in the segment colour on top, so
            // the marker shows as a ring.
            barPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, barCenter, markerRadius, barPaint);
            barPaint.setColor(segmentColorOf(value));
            canvas.drawCircle(x, barCenter, markerRadius / 2, barPaint);
        }
    }

    /**
     * The colour of the segment holding v; a value on a border belongs to the later segment.
     */
    int segmentColorOf(float v) {
        // Starting from the first colour gives values below every min a colour too.
        int color = segments.get(0).getColor();
        for (Segment segment : segments) {
            // Later segments overwrite earlier ones, so with segments starting at 0 and 50 the
            // value 50 takes the second colour; this relies on ascending mins.
            if (v >= segment.getMinValue()) {
                color = segment.getColor();
            }
        }
        return color;
    }
}
