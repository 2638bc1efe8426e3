/*
 * Builds a row of text tabs from a ViewPager adapter's titles and keeps the tabs and the pager in
 * step both ways. A tab tap sets the pager's item, and pager callbacks move the underline and
 * recolour the tabs. TabStrip holds the tabs and draws the underline from the page position and
 * scroll offset it is given. select colours the chosen tab, moves the line under it and scrolls to
 * centre it. Styling is read from XML attributes once in the constructor and stays fixed for the
 * view's life.
 */
package com.calsalio.smarttab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter, a line under the tab of the
 * current page; a tap on a tab shows its page.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view; all tabs live inside it.
     */
    private final TabStrip tabStrip;
    private final int defaultTabTextColor;
    private final int selectedTabTextColor;
    private final float tabTextSize;
    /**
     * True, the default, splits the width equally among the tabs; false sizes each tab to its text
     * and lets the row scroll.
     */
    private final boolean distributeEvenly;
    private final int tabPadding;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, which equal-weight tabs need in order
        // to share that width.
        setFillViewport(true);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartTabLayout, defStyle, 0);
        // When an attribute is absent, the line is 2 dp thick, the text 14 sp, and the selected
        // text colour falls back to the indicator colour.
        int indicatorColor = a.getColor(R.styleable.SmartTabLayout_stl_indicatorColor, 0xFF33B5E5);
        int indicatorThickness = a.getDimensionPixelSize(R.styleable.SmartTabLayout_stl_indicatorThickness, (int) (2 * density));
        defaultTabTextColor = a.getColor(R.styleable.SmartTabLayout_stl_defaultTabTextColor, 0xFF757575);
        selectedTabTextColor = a.getColor(R.styleable.SmartTabLayout_stl_selectedTabTextColor, indicatorColor);
        tabTextSize = a.getDimension(R.styleable.SmartTabLayout_stl_defaultTabTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        distributeEvenly = a.getBoolean(R.styleable.SmartTabLayout_stl_distributeEvenly, true);
        // Every value is copied into a field or local first, since the array must not be read
        // after recycle.
        a.recycle();
        // 16 dp on each side, for example 48 px at density 3.
        tabPadding = (int) (16 * density);
        tabStrip = new TabStrip(context, indicatorColor, indicatorThickness);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the tabs from the pager's adapter (set it first) and follows its page.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unhooks the previous pager so it no longer drives these tabs.
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        // The pager must already have an adapter; its count and titles are read only here, so the
        // tabs follow later adapter changes only when setViewPager is called again.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // getDimension already returned pixels, so the px unit keeps the size from being
            // scaled a second time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager then calls onPageSelected, which recolours the tabs and recentres
                    // the row.
                    SmartTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, lp);
        }
        // onPageScrolled moves the line smoothly during a swipe; onPageSelected recolours and
        // recentres once a page is chosen.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Marks the pager's current page at once, since no callback fires until the page changes.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedTabTextColor : defaultTabTextColor);
        }
        // An offset of 0 puts the line exactly under the chosen tab.
        tabStrip.onScrolled(position, 0);
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the tab's centre meets the view's centre: a 100 px tab at left 500 in a
            // 400 px view scrolls to 500 - 150 = 350.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    /**
     * The row of tabs; draws the line under the current one, moving with the pager's scroll.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int position;
        private float offset;

        TabStrip(Context context, int indicatorColor, int indicatorThickness) {
            super(context);
            // LinearLayout skips onDraw by default; without this the line would never be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorPaint.setColor(indicatorColor);
            this.indicatorThickness = indicatorThickness;
        }

        /**
         * Called by the pager listener and by select; it stores the state and asks for a redraw.
         */
        void onScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // Moves toward the next tab by the offset: with the tab at 0 to 100, the next at 100
            // to 250 and offset 0.5, the line spans 50 to 175.
            if (offset > 0 && next != null) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            // The line covers the bottom indicatorThickness pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }
}
