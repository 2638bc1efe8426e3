/*
 * Self-contained image carousel: a ViewPager, the only child, shows one Fresco SimpleDraweeView
 * per URL in the urls list, which the adapter reads live. setViewUrls replaces the list, resets to
 * the first page and schedules the autoPlay runnable on this view's handler. The runnable reposts
 * itself only while more than one URL is present. Detaching from the window cancels the pending
 * runnable.
 */
package com.calsalio.hisap.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：setViewUrls 给出图片地址，多于一张时每 3 秒翻到下一张（末张后回到首张），点击回调页序号
 */
public class BannerLayout extends FrameLayout {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 3000;
    private final ViewPager pager;
    /**
     * Filled in place rather than reassigned, so the adapter always reads the current URLs.
     */
    private final List<String> urls = new ArrayList<>();
    private OnBannerItemClickListener onBannerItemClickListener;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Checked on each tick, so a list cut to one or zero URLs ends the loop without an
            // explicit cancel.
            if (urls.size() > 1) {
                // Wraps around: with 4 URLs, page 3 goes to (3 + 1) % 4 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                SimpleDraweeView image = new SimpleDraweeView(getContext());
                image.setImageURI(Uri.parse(urls.get(position)));
                // position is captured per page view, so the listener reports the index of the URL
                // this view was built for.
                image.setOnClickListener(v -> {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new URL list
                // reloads instead of reusing old views.
                return POSITION_NONE;
            }
        });
    }

    public void setViewUrls(List<String> viewUrls) {
        // Cancelling first keeps only one autoPlay chain pending, however often URLs are set.
        removeCallbacks(autoPlay);
        urls.clear();
        // The given list is copied, so later changes to the caller's list do not reach the pager.
        urls.addAll(viewUrls);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0);
        postDelayed(autoPlay, INTERVAL);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.onBannerItemClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable so it does not keep turning pages after the view
        // leaves the window.
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
