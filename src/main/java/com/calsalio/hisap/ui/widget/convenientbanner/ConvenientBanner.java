/*
 * Generic carousel made of a ViewPager and a bottom-centred row of dot ImageViews. setPages
 * installs a new adapter that asks the creator for a fresh Holder per page, and rebuilds the dots
 * if setPageIndicator was already called. setPageIndicator makes one dot per current data item, so
 * calling it before setPages creates none until setPages runs. One internal page listener keeps
 * the dots in step and forwards each event to the optional external listener. startTurning and
 * stopTurning drive a self-reposting runnable gated by the turning flag.
 */
package com.calsalio.hisap.ui.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalio.hisap.ui.widget.convenientbanner.holder.CBViewHolderCreator;
import com.calsalio.hisap.ui.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播：setPages 给出页面数据与 Holder，startTurning 后每 autoTurningTime 毫秒翻一页（末页后回到首页），
 * 底部圆点指示当前页，点击回调页序号
 */
public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * One dot per data item, index-aligned with the pages.
     */
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * Starts empty so a setPageIndicator call before setPages sees zero items; setPages then
     * stores the caller's list itself.
     */
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator creator;
    /**
     * Remembered so setPages can rebuild dots for new data; null means no indicator, and
     * updateDots then does nothing.
     */
    private int[] indicatorIds;
    /**
     * Default delay of 5000 ms between turns.
     */
    private long autoTurningTime = 5000;
    /**
     * Read inside turn, so a tick that runs after stopTurning does not repost.
     */
    private boolean turning;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnItemClickListener onItemClickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning && datas.size() > 1) {
                // Wraps after the last page: with 3 items, page 2 goes to 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % datas.size());
                // Rescheduled with the current autoTurningTime, so a changed delay applies from
                // the next tick.
                postDelayed(this, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Registered once here, so replacing the external listener never stacks listeners on the
        // pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots update before the external listener hears of the new page.
                updateDots(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> datas) {
        this.creator = creator;
        this.datas = datas;
        // A new adapter each call makes the pager rebuild all pages from the new data.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page gets its own Holder, so a holder must not expect to be reused.
                Holder<T> holder = ConvenientBanner.this.creator.createHolder();
                View view = holder.createView(getContext());
                // position is also the data index; the adapter has no extra or looped pages.
                holder.UpdateUI(getContext(), position, ConvenientBanner.this.datas.get(position));
                view.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        // Reports the page index captured when this view was built.
                        onItemClickListener.onItemClick(position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Dots built before the data arrived are rebuilt to match the new list size.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * ids[0] 未选中圆点，ids[1] 选中圆点
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicator.removeAllViews();
        dots.clear();
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // setPadding takes pixels, so this gap does not scale with screen density.
            dot.setPadding(5, 0, 5, 0);
            indicator.addView(dot);
            dots.add(dot);
        }
        // Marks the pager's current page right away instead of waiting for a page change.
        updateDots(pager.getCurrentItem());
        return this;
    }

    private void updateDots(int position) {
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            // Every dot is reset on each call, so only the dot at the selected index shows the
            // selected image.
            dots.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAutoTurningTime(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
    }

    public void startTurning() {
        // Stopping first drops any pending tick, so repeated calls never run two chains at once.
        stopTurning();
        turning = true;
        // The first turn comes one full delay after starting.
        postDelayed(turn, autoTurningTime);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
