/*
 * Bottom dialog holding up to three WheelView pickers, a title, left and right buttons, and an
 * optional bottom bar with repeat and every-day options. Construction inflates the layout,
 * installs it through setViewContent and binds the views. It then calls the subclass initData,
 * which must give each visible wheel an adapter, because show checks the adapters according to the
 * WheelViewType. Clicks are routed to the abstract handlers.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.ui.sdk.wheelview.WheelView;

public abstract class BaseWheelViewDialog extends CommonBottomDialog implements View.OnClickListener {
	
	private View rootView;
	private View contentView1;
	private View contentView2;
	private View contentView3;
	private View bottomView;
	protected TextView btnLeft;
	protected TextView titleView;
	protected TextView btnRight;
	protected WheelView wheelView1;
	protected WheelView wheelView2;
	protected WheelView wheelView3;
	protected TextView repeatView;
	protected TextView everyDayView;
	protected TextView wheelViewText1;
	protected TextView wheelViewText2;
	protected TextView wheelViewText3;

	private WheelViewType wheelViewType = WheelViewType.THREE;
	/**
	 * This must be set before initView runs, since initDialog passes it to all three wheels; the
	 * one-argument constructor leaves it false.
	 */
	protected boolean mSetGradient;

	public BaseWheelViewDialog(Context context) {
		super(context);
		// initView runs inside the constructor, so a subclass's initData executes before that
		// subclass's own field initializers and constructor body.
		this.initView();
	}

	public BaseWheelViewDialog(Context context, boolean mSetGradient) {
		super(context);
		this.mSetGradient = mSetGradient;
		this.initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.base_wheel_view_dialog, null, false);
		// This replaces the default menu that CommonBottomDialog put in its content container.
		this.setViewContent(rootView);
		initDialog();
		initData();
	}
	public enum WheelViewType {
		ONE, TWO, THREE
	}

	private void initDialog() {
		contentView1 = rootView.findViewById(R.id.base_wheel_view_content1);
		contentView2 = rootView.findViewById(R.id.base_wheel_view_content2);
		contentView3 = rootView.findViewById(R.id.base_wheel_view_content3);
		wheelView1 = (WheelView) rootView.findViewById(R.id.base_wheel_view_1);
		wheelView2 = (WheelView) rootView.findViewById(R.id.base_wheel_view_2);
		wheelView3 = (WheelView) rootView.findViewById(R.id.base_wheel_view_3);
		wheelView1.setGradient(mSetGradient);
		wheelView2.setGradient(mSetGradient);
		wheelView3.setGradient(mSetGradient);
		// Each wheel shows three rows at once.
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);

		titleView = (TextView) rootView.findViewById(R.id.base_wheel_view_btn_title);
		btnLeft = (TextView) rootView.findViewById(R.id.base_wheel_view_btn_left);
		btnRight = (TextView) rootView.findViewById(R.id.base_wheel_view_btn_right);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		bottomView = rootView.findViewById(R.id.base_wheel_view_bottom);
		repeatView = (TextView) rootView.findViewById(R.id.base_wheel_view_bottom_repeat);
		everyDayView = (TextView) rootView.findViewById(R.id.base_wheel_view_bottom_everyday);
		repeatView.setOnClickListener(this);
		everyDayView.setOnClickListener(this);
		wheelViewText1 = (TextView) rootView.findViewById(R.id.base_wheel_view_1_text);
		wheelViewText2 = (TextView) rootView.findViewById(R.id.base_wheel_view_2_text);
		wheelViewText3 = (TextView) rootView.findViewById(R.id.base_wheel_view_3_text);

	}
	@Override
	public void onClick(View view) {
		// Views are matched by identity against the bound fields, and clicks from any other view
		// are ignored.
		if (view == btnLeft) {
			onCancelClick();
		} else if (view == btnRight) {
			onConfirmClick();
		} else if (view == repeatView) {
			onRepeatClick();
		} else if (view == everyDayView) {
			onEveryDayClick();
		}
	}

	protected abstract void onRepeatClick();

	protected abstract void onEveryDayClick();

	protected abstract void onConfirmClick();

	protected abstract void onCancelClick();

	protected abstract void initData();
	/**
	 * ONE hides columns two and three, TWO hides only column three, and THREE shows all of them;
	 * column one is never hidden. The type also decides which adapters show requires.
	 */
	protected void setWheelViewType(WheelViewType wheelViewType) {
		this.wheelViewType = wheelViewType;

		contentView2.setVisibility(wheelViewType == WheelViewType.ONE ? View.GONE : View.VISIBLE);
		contentView3.setVisibility(wheelViewType == WheelViewType.THREE ? View.VISIBLE : View.GONE);
	}
	@Override
	public void show() {
		// For example, with type TWO a null adapter on wheel one or two throws
		// IllegalArgumentException before the dialog appears, while wheel three is not checked.
		switch (wheelViewType) {
			case ONE:
				if (wheelView1.getViewAdapter() == null) {
					throw new IllegalArgumentException("wheelView1 Adapter is null");
				}
				break;
			case TWO:
				if (wheelView1.getViewAdapter() == null || wheelView2.getViewAdapter() == null) {
					throw new IllegalArgumentException("wheelView1 or wheelView2 Adapter is null");
				}
				break;
			case THREE:
				if (wheelView1.getViewAdapter() == null || wheelView2.getViewAdapter() == null || wheelView3.getViewAdapter() == null) {
					throw new IllegalArgumentException("wheelView1 or wheelView2 or wheelView3 Adapter is null");
				}
				break;
		}
		super.show();
	}

	/**
	 * The repeat and every-day options live in this bar, so hiding it removes both.
	 */
	public void setBottomViewVisible(boolean isVisible) {
		bottomView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
}
