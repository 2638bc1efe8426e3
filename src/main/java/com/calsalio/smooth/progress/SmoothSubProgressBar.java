/*
 * A segmented horizontal bar: valueList gives relative segment sizes, valueTotal the value they
 * are scaled against, and subValue the pixel gap between segments. On each draw it turns the
 * running sum of values into segment right edges, paints every segment in the background colour,
 * then paints one foreground rectangle from the left edge out to percent of the bar plus one gap
 * for each segment before valueIndex. onDraw draws nothing until setValueList supplies a non-empty
 * list, and divides by valueTotal, which setValueTotal accepts only when positive. percent is set
 * directly or through a lazily created SmoothHandler.
 */
package com.calsalio.smooth.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmoothSubProgressBar extends View implements ISmoothTarget {

    /**
     * One rectangle is reused for every drawRect so onDraw allocates nothing per segment.
     */
    private final RectF rect = new RectF();
    /**
     * 子分段间隔
     */
    private int subValue;
    /**
     * 前景色
     */
    private int upperColor;

    /**
     * 背景色
     */
    private int backgroundColor;


    /**
     * 完成百分比
     */
    private float percent;

    /**
     * 分段集合
     */
    private List<Integer> valueList = new ArrayList<Integer>();

    /**
     * 分段右边Index集合
     */
    private List<Integer> segmentEnds = new ArrayList<Integer>();

    /**
     * 前景
     */
    private Paint upperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 背景
     */
    private Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 实际长宽
     */
    private int barWidth;
    private int barHeight;

    /**
     * Segment the current value lies in; each earlier gap pushes the foreground edge right by
     * subValue.
     */
    private int valueIndex;
    /**
     * Divisor that turns running sums into fractions of barWidth.
     */
    private int valueTotal;

    private SmoothHandler smoothHandler;

    public SmoothSubProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SmoothSubProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SmoothSubProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public SmoothSubProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Without attrs, the paints keep their default color and subValue stays 0.
        if (context == null) {
            return;
        }
        if (attrs == null) {
            return;
        }
        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(attrs, R.styleable.SmoothSubProgressBar);
            // A missing attribute or 0 falls back to a 5dp gap.
            subValue = ta.getInteger(R.styleable.SmoothSubProgressBar_mb_sub_value, 0);
            if (subValue == 0) {
                subValue = DensityUtil.dip2px(context, 5);
            }
            // Missing colours read as 0, which is fully transparent.
            upperColor = ta.getColor(R.styleable.SmoothSubProgressBar_mb_upper_color, 0);
            backgroundColor = ta.getColor(R.styleable.SmoothSubProgressBar_mb_bg_color, 0);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }

        // The paints are recreated here with the colours just read.
        upperPaint = new Paint();
        upperPaint.setColor(upperColor);
        upperPaint.setAntiAlias(true);

        backPaint = new Paint();
        backPaint.setColor(backgroundColor);
        backPaint.setAntiAlias(true);
    }

    /**
     * 设置分段参照List
     *
     * @param valueList
     */
    public void setValueList(List<Integer> valueList) {
        // Null or empty input is ignored and the old list kept; the list is stored as given, so
        // later changes by the caller show in the next draw.
        if (valueList == null || valueList.size() <= 0) {
            return;
        }
        this.valueList = valueList;
    }

    /**
     * 设置分段总值
     * @param total
     */
    public void setValueTotal(int total) {
        if(total <= 0){
            return;
        }
        this.valueTotal = total;
    }

    /**
     * 设置分段间隔宽度
     *
     * @param subValue
     */
    public void setSubValue(int subValue) {
        if (subValue <= 0) {
            return;
        }
        this.subValue = subValue;
    }

    /**
     *  设置当前值在 valueList 中的位置
     *
     * @param index
     */
    public void setValueIndex(int index) {
        // The index is checked against the current list, so setValueList must come first.
        if (index < 0
                || valueList.size() <= 0
                || index >= valueList.size()
                ) {
            return;
        }
        this.valueIndex = index;
    }

    public void setUpperColor(int upperColor) {
        // invalidate
        if (this.upperColor != upperColor) {
            this.upperColor = upperColor;
            upperPaint.setColor(upperColor);
            invalidate();
        }
    }

    /**
     * Only the segment paint changes; super is not called, so the view's own background is left as
     * it was.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // invalidate
        if (this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            backPaint.setColor(backgroundColor);
            invalidate();
        }
    }

    public int getUpperColor() {
        return upperColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }


    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    public void setPercent(float percent) {
        // Clamped to 0..1, e.g. 1.5 becomes 1.0.
        percent = Math.max(0.0f, Math.min(1.0f, percent));
        if (smoothHandler != null) {
            smoothHandler.syncPercent(percent);
        }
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
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (valueList.size() == 0) {
            return;
        }
        barHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Usable width excludes padding and the n - 1 gaps; e.g. width 320, no padding, 3
        // segments, gap 10 gives 300.
        barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (valueList.size() - 1) * subValue;
        segmentEnds.clear();
        float segmentSum = 0f;
        for (int i = 0; i < valueList.size(); i++) {


            segmentSum = segmentSum + valueList.get(i);

            // Each end is the cumulative fraction of barWidth plus i gaps; e.g. values [1,1,1],
            // total 3, barWidth 300, gap 10 give ends 100, 210, 320.
            segmentEnds.add((int) (((segmentSum / valueTotal) * barWidth)+subValue * i));
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // e.g. percent 0.5 with valueIndex 1 gives 150 + 10 = 160, inside the second segment
        // (110..210).
        float upperRight = (barWidth * percent)+valueIndex * subValue;

        try {
            for (int i = 0; i < segmentEnds.size(); i++) {

                if (i == 0) {

                    rect.top = 0;
                    rect.left = 0;
                    rect.bottom = barHeight;
                    rect.right = segmentEnds.get(0);
                } else {
                    rect.top = 0;
                    // Each later segment starts one gap after the previous end, e.g. 100 + 10 =
                    // 110.
                    rect.left = segmentEnds.get(i - 1) + subValue;
                    rect.bottom = barHeight;
                    rect.right = segmentEnds.get(i);
                }

                canvas.drawRect(rect, backPaint);

            }


            // The foreground is one rectangle from 0 to upperRight, drawn over the segments and
            // across any gaps in that range.
            rect.top = 0;
            rect.left = 0;
            rect.bottom = barHeight;
            rect.right = upperRight;

            canvas.drawRect(rect, upperPaint);


        } finally {
            // restore runs in finally so the translate is undone even if drawing throws.
            canvas.restore();
        }
    }

}
