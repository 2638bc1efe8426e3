/*
 * A segment-style tab bar on top of BaseTabBar that restyles its items after data is set, after
 * each tap and on setSelect. The first item gets a left-edge background, the last a right-edge one
 * and the rest a center one. The item at selectedPosition gets selected state and its own text
 * color. titles and selectedPosition are held by the base class.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 自定义Tab样式的Segment样式选项卡
 * 
 */
public class CommonSegmentTabBar extends BaseTabBar {


	public CommonSegmentTabBar(Context context) {
		super(context);
	}

	public CommonSegmentTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setData(List<String> datas) {
		super.setData(datas);
		// Each new data set resets the selection to the first tab.
		selectedPosition = 0;
		addTabViews();
	}

	private void addTabViews() {
		updateBackgrounds();
		updateTextColors();
	}

	private void updateTextColors() {
		if (titles != null) {
			for (int i = 0; i < titles.size(); i++) {
				if (i == selectedPosition) {
					setItemSelected(true, i);
					setItemTextColor(getResources().getColor(R.color.color29), i);
				} else {
					setItemSelected(false, i);
					setItemTextColor(getResources().getColor(R.color.color6), i);
				}
			}
		}
	}

	/**
	 * 更新Tab背景图片
	 */
	private void updateBackgrounds() {
		if (titles != null) {
			for (int i = 0; i < titles.size(); i++) {
				// With a single title, index 0 takes this branch, so that tab gets the left style
				// only.
				if (i == 0) {// 左边Tab
					setItemBackgroundResource(
							R.drawable.segment_tab_bg_left_style, i);
				} else if (i == titles.size() - 1) {// 右边Tab
					setItemBackgroundResource(
							R.drawable.segment_tab_bg_right_style, i);
				} else {// 中间Tab
					setItemBackgroundResource(
							R.drawable.segment_tab_bg_center_style, i);
				}
			}
		}
	}

	@Override
	protected void onItemClick(View v) {
		// The base class handles the click first; text colors are then refreshed to match
		// selectedPosition.
		super.onItemClick(v);
		updateTextColors();

	}
	
	public void setSelect(int curPosition) {
		selectedPosition = curPosition;
		final int count = getChildCount();
		// selectedPosition is stored even when out of range, but colors are refreshed only for 0
		// through childCount-1.
		if (curPosition >= 0 && curPosition <= count - 1) {
			updateTextColors();
		}
	}


}
