/*
 * Horizontal tab strip that turns a list of title strings into equal-width, single-line TextView
 * tabs and reports taps by index. setData stores the titles, rebuilds the children, then calls the
 * onDataSet hook. Subclasses use the protected per-position setters and selectedPosition to style
 * the selected tab. Text size comes from the tab_text_size attribute when one is given, else from
 * a default.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BaseTabBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Used both as the attribute fallback and, in addTabViews, as the sign that no custom
	 * tab_text_size was given.
	 */
	private final int defaultTextSize = 20;
	private OnTabBarItemClick itemClickListener;
	protected int selectedPosition = 0;
	private int textSize;
	protected List<String> titles;
	private Context context;

	public BaseTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(context, attrs);
	}

	public BaseTabBar(Context context) {
		this(context, null);
		this.context = context;
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		textSize = defaultTextSize;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TabBar);
			textSize = a.getDimensionPixelOffset(
					R.styleable.TabBar_tab_text_size, defaultTextSize);
			a.recycle();
		}
		setOrientation(HORIZONTAL);
	}

	private void addTabViews() {
		removeAllViews();
		if (titles == null || titles.size() == 0) {
			return;
		}

		// Width 0 with weight 1 gives each tab an equal share, so three titles each take a third
		// of the bar.
		LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < titles.size(); i++) {
			TextView tabView = new TextView(context);
			tabView.setGravity(Gravity.CENTER);
			// A custom size is applied in raw pixels; otherwise 20 is set in the default
			// scaled-pixel unit.
			if (textSize != defaultTextSize) {
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			} else {
				tabView.setTextSize(20);
			}
			tabView.setLayoutParams(childLp);
			tabView.setText(titles.get(i));
			tabView.setSingleLine(true);
			// onItemClick reads this index tag back to know which tab was tapped.
			tabView.setTag(i);
			tabView.setPadding(0, 8, 0, 8);
			tabView.setTextColor(context.getResources().getColor(
					R.color.color29));
			tabView.setOnClickListener(this);
			addView(tabView, i, childLp);
		}
	}

	public void setData(List<String> infoTitles) {
		titles = infoTitles;
		addTabViews();

		// onDataSet runs after the tabs exist, so an override can style children by position; the
		// default implementation rebuilds the tabs once more.
		onDataSet(infoTitles);
	}

	/**
	 * The position must be a current child index, and the cast assumes the child is one of the
	 * TextViews added by addTabViews.
	 */
	protected void setItemTextColor(int color, int position) {
		((TextView) getChildAt(position)).setTextColor(color);
	}

	protected void setItemBackgroundResource(int resId, int position) {
		getChildAt(position).setBackgroundResource(resId);
	}

	protected void setItemSelected(boolean selected, int position) {
		getChildAt(position).setSelected(selected);
	}

	public List<String> getTitles() {
		return titles;
	}

	@Override
	public void onClick(View v) {
		onItemClick(v);
	}

	protected void onDataSet(List<String> infoTitles) {
		addTabViews();
	}

	protected void onItemClick(View v) {
		// The tapped index is recorded before notifying, so selectedPosition is already current
		// when the listener runs.
		selectedPosition = (Integer) v.getTag();
		if (itemClickListener != null)
			itemClickListener.onTabItemClick(selectedPosition);
	}

	public void setOnTabBarItemClick(OnTabBarItemClick onCenterClick) {
		this.itemClickListener = onCenterClick;
	}

	public interface OnTabBarItemClick {
		void onTabItemClick(int position);
	};
}
