/*
 * An hour-and-minute picker built on BaseWheelViewDialog's two-wheel layout. initData fills the
 * wheels with 0 to 23 and 0 to 59, labels them, and preselects the current device time. Confirm
 * passes the wheel positions to the callback as hour and minute. The repeat and every-day toggles
 * flip their view's selected state and report the new value immediately. Confirm and cancel both
 * dismiss the dialog.
 */
package com.calsalio.ui.sdk;

import android.content.Context;

import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择器
 * 
 */
public class CommonTimeDialog extends BaseWheelViewDialog {
	private onTimeSelectCallBack callBack;

	public CommonTimeDialog(Context context) {
		super(context);
	}

	@Override
	protected void initData() {
		setWheelViewType(WheelViewType.TWO);
		// Each item's text equals its index, so a wheel position is the hour or minute value
		// itself.
		wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(),
				wheelView1, createNumberList(24)));
		wheelView2.setViewAdapter(new SimpleWheelViewAdapter(getContext(),
				wheelView2, createNumberList(60)));
		wheelViewText1.setText(getContext().getText(R.string.common_time_hour));
		wheelViewText2.setText(getContext().getText(R.string.common_time_min));
		titleView.setText("");
		Calendar ca=Calendar.getInstance();
		ca.setTime(new Date());
		// HOUR_OF_DAY ranges from 0 to 23, matching the hour wheel's positions.
		setHour(ca.get(Calendar.HOUR_OF_DAY));
		setMinute(ca.get(Calendar.MINUTE));
		
	}

	@Override
	protected void onCancelClick() {
		dismiss();
	}

	@Override
	protected void onConfirmClick() {
		if (callBack != null) {
			// The wheel index is used directly as the value because the lists start at 0; index 7
			// on the first wheel is hour 7.
			int hour = wheelView1.getCurrentItem();
			int min = wheelView2.getCurrentItem();
			callBack.onTimeSelected(hour, min);
		}
		dismiss();
	}

	@Override
	protected void onRepeatClick() {
		// The view's selected flag is the only stored repeat state; the callback receives the
		// value after the flip.
		repeatView.setSelected(!repeatView.isSelected());
		if(callBack!=null){
			callBack.onRepeatChanged(repeatView.isSelected());
		}
	}
	@Override
	protected void onEveryDayClick() {
		everyDayView.setSelected(!everyDayView.isSelected());
		if(callBack!=null){
			callBack.onEveryDayChanged(everyDayView.isSelected());
		}
	}

	/**
	 * 设置回调
	 * 
	 * @param cb
	 */
	public void setTimeSelectCallBack(onTimeSelectCallBack cb) {
		this.callBack = cb;
	}

	/**
	 * 设置小时
	 * 
	 * @param hour
	 */
	public void setHour(int hour) {
		wheelView1.setCurrentItem(hour);
	}

	/**
	 * 设置分钟
	 * 
	 * @param min
	 */
	public void setMinute(int min) {
		wheelView2.setCurrentItem(min);
	}

	/**
	 * Returns "0" through max-1 as strings; 24 gives "0" to "23", and 0 or less gives an empty
	 * list.
	 */
	private List<String> createNumberList(int max) {
		List<String> datas = new ArrayList<String>();
		for (int i = 0; i < max; i++) {
			datas.add(String.valueOf(i));
		}
		return datas;
	}

	public interface onTimeSelectCallBack {
		/**
		 * 
		 * @param hour
		 *            0-23
		 * @param min
		 *            0-59
		 */
		public void onTimeSelected(int hour, int min);
		public void onRepeatChanged(boolean isRepeat);
		public void onEveryDayChanged(boolean isEveryDay);
	}



}
