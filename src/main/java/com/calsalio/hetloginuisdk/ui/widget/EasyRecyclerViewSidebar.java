/*
 * A custom view that splits its padded height into equal slots, one per section, and draws each as
 * a centered image or text label. Touch down or move maps the y position to a slot index, shows
 * the float view, and notifies the listener only when the index changes. Lifting or cancelling
 * resets the index and hides the float view. setSections copies the list, so later edits to the
 * caller's list have no effect until it is set again.
 */
package com.calsalio.hetloginuisdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.hetloginuisdk.ui.sections.EasyImageSection;
import com.calsalio.hetloginuisdk.ui.sections.EasySection;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表右侧的分组索引条：从上到下等分画出各分组（文字或图片），按住或滑动时回调所在分组并显示浮层
 */
public class EasyRecyclerViewSidebar extends View {

    /**
     * The view's own copy; list order fixes both the drawing order from top to bottom and the
     * touch index.
     */
    private final List<EasySection> sections = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View floatView;
    private OnTouchSectionListener onTouchSectionListener;
    /**
     * -1 means no slot is touched; it suppresses repeat callbacks while the finger stays in one
     * slot.
     */
    private int touchedSection = -1;

    public EasyRecyclerViewSidebar(Context context) {
        this(context, null);
    }

    public EasyRecyclerViewSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12 is converted to pixels with scaledDensity, so the label size follows the user's
        // font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSections(List<EasySection> sections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        // Redraws only; the view's size does not depend on the sections.
        invalidate();
    }

    /**
     * 按住索引条时显示的浮层，松开后隐藏
     */
    public void setFloatView(View floatView) {
        this.floatView = floatView;
        // Hidden right away; passing null throws NullPointerException here.
        floatView.setVisibility(INVISIBLE);
    }

    public void setOnTouchSectionListener(OnTouchSectionListener listener) {
        this.onTouchSectionListener = listener;
    }

    private float sectionHeight() {
        // An empty list yields 0, which avoids dividing by zero. For example, height 520 with
        // padding 10 and 10 and 25 sections gives 20 px per slot.
        return sections.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = sectionHeight();
        float centerX = getWidth() / 2f;
        for (int i = 0; i < sections.size(); i++) {
            EasySection section = sections.get(i);
            float top = getPaddingTop() + itemHeight * i;
            if (section instanceof EasyImageSection) {
                EasyImageSection imageSection = (EasyImageSection) section;
                // A preset drawable takes priority. Otherwise a non-zero resource id is loaded on
                // each draw, and 0 means no image.
                Drawable drawable = imageSection.drawable;
                if (drawable == null && imageSection.drawableRes != 0) {
                    drawable = ContextCompat.getDrawable(getContext(), imageSection.drawableRes);
                }
                if (drawable != null) {
                    // The square's side is the smaller of slot height and view width, so the image
                    // stays within its slot.
                    int size = (int) Math.min(itemHeight, getWidth());
                    int left = (int) (centerX - size / 2f);
                    // Placed from the slot's top, so in a slot taller than the width the image
                    // sits at the top rather than vertically centered.
                    drawable.setBounds(left, (int) top, left + size, (int) top + size);
                    drawable.draw(canvas);
                }
            } else if (section.title != null) {
                // Centers the text vertically. ascent is negative, so subtracting half of descent
                // plus ascent moves the baseline below the slot middle: ascent -11 and descent 3
                // give a shift of +4.
                float baseline = top + itemHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(section.title, centerX, baseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (floatView != null) {
                    floatView.setVisibility(VISIBLE);
                }
                touchSection(event.getY());
                // Returning true claims the gesture, so the later MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so that touching the same slot again after lifting notifies the listener
                // again.
                touchedSection = -1;
                if (floatView != null) {
                    floatView.setVisibility(INVISIBLE);
                }
                return true;
            default:
                // Other actions, such as extra pointers, get the default View handling.
                return super.onTouchEvent(event);
        }
    }

    private void touchSection(float y) {
        float itemHeight = sectionHeight();
        // With no sections or zero height there is nothing to map, so the touch is ignored.
        if (itemHeight <= 0) {
            return;
        }
        // For example, top padding 10, slot height 20 and y 55 give (55-10)/20 = 2.25, truncated
        // to slot 2.
        int index = (int) ((y - getPaddingTop()) / itemHeight);
        // Clamped so that dragging above or below the bar selects the first or last slot instead
        // of an index out of range.
        index = Math.max(0, Math.min(sections.size() - 1, index));
        // Same slot as before, so during a drag the listener fires once per slot change.
        if (index == touchedSection) {
            return;
        }
        // Recorded even without a listener, so a listener set mid-drag fires only at the next slot
        // change.
        touchedSection = index;
        if (onTouchSectionListener == null) {
            return;
        }
        EasySection section = sections.get(index);
        // Image sections go to their own callback; every other section, including one without a
        // title, goes to onTouchSection.
        if (section instanceof EasyImageSection) {
            onTouchSectionListener.onTouchImageSection(index, (EasyImageSection) section);
        } else {
            onTouchSectionListener.onTouchSection(index, section);
        }
    }

    /**
     * 触摸到的分组序号及分组
     */
    public interface OnTouchSectionListener {

        void onTouchImageSection(int sectionIndex, EasyImageSection imageSection);

        void onTouchSection(int sectionIndex, EasySection section);
    }
}
