/*
 * Frame layout wrapping an inflated banner layout that pairs a ViewPager with a
 * ViewPagerIndicator. Every constructor inflates the layout and binds both views, so setAdapter
 * can be called right after creation.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * banner 绘制通用
 *
 */
public class CommonBanner extends FrameLayout {

	private View contentView;

	private ViewPager viewPager;

	private Context context;

	private ViewPagerIndicator indicator;

	public CommonBanner(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}

	public CommonBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	public CommonBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initView();
	}

	private void initView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.common_banner, null, false);
		addView(contentView);
		viewPager = (ViewPager) contentView.findViewById(R.id.common_banner_viewpager);
		indicator = (ViewPagerIndicator) contentView.findViewById(R.id.common_banner_indicator);
	}

	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		// The indicator is linked only when the adapter is non-null; passing null clears the pager
		// and leaves the indicator untouched.
		if (adapter != null) {
			indicator.setUpViewPager(viewPager);
		}
	}

	public void setViewPagerIndicatorv(boolean isVisiable) {
		// GONE rather than INVISIBLE, so the hidden indicator takes no space.
		indicator.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
	}
}
