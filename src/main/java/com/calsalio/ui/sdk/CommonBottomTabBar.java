/*
 * Bottom tab bar of equal-width items, each inflated with an icon, a title and an optional count
 * badge, under a separator line. Colors come from XML attributes, with white background, black
 * text and a default line color as fallbacks. setItems rebuilds the item views and selects index
 * 0. Taps and setCurrentItem go through updateSelection, which marks the chosen item selected,
 * colors the backgrounds from the ColorStateList and notifies the listener.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用底部标签栏
 * 
 */
public class CommonBottomTabBar extends FrameLayout implements
		View.OnClickListener {

	private View rootView;

	private LayoutInflater inflater;

	/**
	 * Index of the selected item, reset to 0 whenever the items are rebuilt.
	 */
	private int currentIndex;

	private int lineViewColor;

	private LinearLayout contentLayout;

	private List<TabBarItem> items;

	private Context context;

	private OnTabBarItemClick itemClickListener;

	private ColorStateList itemBackgroundColor;

	private ColorStateList itemTextColor;

	/**
	 * The views are held in the same order as items, so a view's tag equals its position in both
	 * lists.
	 */
	private List<View> itemViews;

	private View lineView;

	private final int whiteColor = 0xffffffff;
	private final int blackColor = 0xff000000;
	private final int defaultLineColor = 0x33c6c6c6;

	public CommonBottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public CommonBottomTabBar(Context context) {
		this(context, null);
	}

	/**
	 * updateSelection dereferences itemBackgroundColor, which is read from XML here and falls back
	 * to white when tab_view_backgroundcolor is absent.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = inflater.inflate(R.layout.common_tab_bar, null, false);
		addView(rootView);
		lineView = rootView.findViewById(R.id.common_tab_bar_line);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.common_tab_bar_content);
		itemViews = new ArrayList<View>();
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.common_bottom_tab);
			itemBackgroundColor = ta.getColorStateList(R.styleable.common_bottom_tab_tab_view_backgroundcolor);
			itemTextColor = ta.getColorStateList(R.styleable.common_bottom_tab_tab_text_color);

			// This is read only when attrs exist; a bar built from code keeps lineViewColor at 0,
			// which Android draws as fully transparent, until setLineViewColor is called.
			lineViewColor = ta.getColor(
					R.styleable.common_bottom_tab_tab_lineview_color,
					defaultLineColor);

			ta.recycle();
		}
		if (itemBackgroundColor == null) {
			itemBackgroundColor = ColorStateList.valueOf(whiteColor);
		}
		if (itemTextColor == null) {
			itemTextColor = ColorStateList.valueOf(blackColor);
		}

		setLineViewColor(lineViewColor);
	}

	public List<TabBarItem> getmTabBarItemList() {
		return items;
	}

	public void setLineViewColor(int color) {
		lineView.setBackgroundColor(color);
	}

	/**
	 * Takes a View visibility constant such as View.GONE and passes it through unchanged.
	 */
	public void setLineViewVisiable(int visible) {
		lineView.setVisibility(visible);
	}

	/**
	 * 设置内容
	 */
	public void setItems(List<CommonBottomTabBar.TabBarItem> items) {
		this.items = items;
		// Clearing itemViews first keeps updateSelection from visiting the views of the previous
		// item list.
		this.itemViews.clear();
		this.addItemViews();
	}

	private void addItemViews() {
		contentLayout.removeAllViews();
		// A null or empty list leaves the bar empty and neither selects nor notifies.
		if (items == null || items.size() == 0) {
			return;
		}

		// Width 0 with weight 1 and height MATCH_PARENT, so the tabs share the width equally.
		LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < items.size(); i++) {
			CommonBottomTabBar.TabBarItem item = items.get(i);
			View childView = inflater.inflate(R.layout.common_tab_bar_item,
					null);
			ImageView imageView = (ImageView) childView.findViewById(R.id.common_tab_bar_item_image);
			
			TextView textView = (TextView) childView.findViewById(R.id.common_tab_bar_item_text);
			TextView countView = (TextView) childView.findViewById(R.id.common_tab_bar_item_count);
			imageView.setImageResource(item.getImageRes());
			textView.setText(item.getItemTitle());
			childView.setLayoutParams(childLp);
			childView.setTag(i);
			childView.setOnClickListener(this);
			// The whole ColorStateList is applied, so the text color follows the selected state
			// set in updateSelection.
			textView.setTextColor(itemTextColor);
			// The badge shows only when counting is on and the count is positive: a count of 3
			// shows "3", while 0 or -1 hides it. isShowCount false hides it whatever the count.
			if (item.isShowCount()) {
				if (item.getCount() <= 0) {
					if (countView.getVisibility() != View.GONE) {
						countView.setVisibility(View.GONE);
					}
				} else {
					countView.setText("" + item.getCount());
					if (countView.getVisibility() != View.VISIBLE) {
						countView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (countView.getVisibility() != View.GONE) {
					countView.setVisibility(View.GONE);
				}
			}
			
			contentLayout.addView(childView, i);
			itemViews.add(childView);
		}
		currentIndex = 0;
		// Selecting the first tab here also fires onItemSelected with index 0 each time the items
		// are set.
		updateSelection(currentIndex);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected still runs updateSelection and notifies the
		// listener again.
		int newIndex = (Integer) v.getTag();
		updateSelection(newIndex);
	}

	private void updateSelection(int position) {
		currentIndex = position;
		for (View view : itemViews) {
			ImageView imageView = (ImageView) view.findViewById(R.id.common_tab_bar_item_image);
			TextView textView = (TextView) view.findViewById(R.id.common_tab_bar_item_text);
			if ((Integer) view.getTag() == position) {
				imageView.setSelected(true);
				textView.setSelected(true);
				view.setSelected(true);
				// The view was marked selected just above, so getDrawableState includes the
				// selected state and picks that entry; the default color applies when no entry
				// matches.
				view.setBackgroundColor(itemBackgroundColor.getColorForState(
						view.getDrawableState(),
						itemBackgroundColor.getDefaultColor()));
			} else {
				imageView.setSelected(false);
				textView.setSelected(false);
				view.setSelected(false);
				// Unselected items always use the list's default color.
				view.setBackgroundColor(itemBackgroundColor.getDefaultColor());
			}
		}

		// The listener is notified on every call, so setCurrentItem from code reports too. A
		// position that matches no tag deselects every item and still notifies.
		if (itemClickListener != null)
			itemClickListener.onItemSelected(this, currentIndex);
	}

	public void setCurrentItem(int p) {
		updateSelection(p);
	}

	/**
	 * Plain data holder that is read only while setItems builds the views; changing a field later
	 * has no effect until setItems is called again.
	 */
	public static class TabBarItem implements Serializable {

		private int imageRes;

		private String itemTitle;
		
		private int count;
		
		private boolean isShowCount;

		public TabBarItem() {

		}

		public TabBarItem(int imageRes, String itemTitle, int count, boolean isShowCount) {

			this.imageRes = imageRes;
			this.itemTitle = itemTitle;
			this.count = count;
			this.isShowCount = isShowCount;
		}

		public int getImageRes() {
			return imageRes;
		}

		public void setImageRes(int imageRes) {
			this.imageRes = imageRes;
		}

		public String getItemTitle() {
			return itemTitle;
		}

		public void setItemTitle(String itemTitle) {
			this.itemTitle = itemTitle;
		}

		public boolean isShowCount() {
			return isShowCount;
		}

		public void setShowCount(boolean isShowCount) {
			this.isShowCount = isShowCount;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	public void setOnTabBarItemClick(OnTabBarItemClick onCenterClick) {
		this.itemClickListener = onCenterClick;
	}

	public interface OnTabBarItemClick {
		void onItemSelected(CommonBottomTabBar tabBar, int index);
	}
}
