/*
 * Draws one dot per page of a sibling ViewFlow: a filled dark grey dot for the current page and a
 * light grey outline for the others. It finds the ViewFlow by scanning its parent's children on
 * each draw, so both views must share a parent. ViewFlow invalidates this view after each page
 * change.
 */
package com.calsalio.share.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分页圆点指示器：为同一父布局中的ViewFlow画出每页一个圆点，当前页实心
 */
public class CircleFlowIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        super(context);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 12 dp of height, for example 36 px at density 3; the width is whatever the
        // parent offers.
        int height = (int) (getResources().getDisplayMetrics().density * 12);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewFlow flow = findFlow();
        if (flow == null || flow.getAdapter() == null) {
            return;
        }
        int count = flow.getAdapter().getCount();
        // The radius is a quarter of the height and centres sit four radii apart: at 36 px high
        // the radius is 9 and the gap 36, so three dots on a 360 px width start at (360 - 72) / 2
        // = 144.
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            boolean current = i == flow.getCurrentPage();
            mPaint.setStyle(current ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, mPaint);
        }
    }

    private ViewFlow findFlow() {
        if (!(getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // When the parent holds several ViewFlows, the first one found is used.
            if (parent.getChildAt(i) instanceof ViewFlow) {
                return (ViewFlow) parent.getChildAt(i);
            }
        }
        return null;
    }
}
