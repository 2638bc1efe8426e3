/*
 * Offers a one-wheel weight picker in whole kilograms from 20 to 150, while the bean stores grams,
 * and converts between the two both ways. On confirm it updates the bean, notifies the listener
 * with grams and sends the bean through HetUserManager.updateUserInfo. selectWeight must be given
 * a non-null bean before confirm.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserWeightDialog extends BaseWheelViewDialog {
	private final int minWeight = 20;
	private final int maxWeight = 150;

	private HetUserInfoBean userInfo;

	private Context context;

	public UserWeightDialog(Context context) {
		super(context);
		this.context = context;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void initData() {
		setWheelViewType(WheelViewType.ONE);
		List<String> list = new ArrayList<String>();
		// Holds 131 rows, 20 to 150 kg, so the row index equals the kilograms minus minWeight.
		for (int i = minWeight; i <= maxWeight; i++) {
			list.add(String.valueOf(i));
		}
		wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, list));
		titleView.setText("");
		wheelViewText1.setText(getContext().getString(R.string.common_kg));
		wheelViewText1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

		if (null != btnLeft) {
			btnLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * The stored weight is in grams; the wheel shows kilograms.
	 */
	public void selectWeight(HetUserInfoBean userInfo) {
		this.userInfo = userInfo;
		if (userInfo != null) {
			String weight = userInfo.getWeight();
			// Integer division drops the gram remainder: "65900" gives 65 kg and row 45. A weight
			// of 20 kg or less uses row 40, which is 60 kg.
			if ((Integer.parseInt(weight) / 1000) > minWeight) {
				int pos = Integer.parseInt(weight) / 1000 - minWeight;
				wheelView1.setCurrentItem(pos);
			} else {
				wheelView1.setCurrentItem(40);
			}
		}
	}

	@Override
	protected void onCancelClick() {
		dismiss();
	}

	@Override
	protected void onConfirmClick() {
		// Row 45 gives (45 + 20) * 1000 = 65000 grams, which is both stored in the bean and passed
		// to the listener.
		int pWeight = (wheelView1.getCurrentItem() + minWeight) * 1000;
		userInfo.setWeight(pWeight + "");
		if (callBack != null) {
			callBack.onWeightSelected(pWeight);
		}
		// Needs the constructor's context to be an Activity. The dialog is dismissed without
		// waiting for the result, and only an error produces a toast.
		HetUserManager.getInstance().updateUserInfo((Activity) context, new ILoginCallback() {
			@Override
			public void onError(int code, String msg, int id) {
				showToast(msg);
			}

			@Override
			public void onSuccess(Object result, int id) {
			}
		}, userInfo, -1);
		dismiss();
	}

	@Override
	protected void onRepeatClick() {
	}

	@Override
	protected void onEveryDayClick() {

	}

	private OnWeightSelectCallBack callBack;

	public void setOnWeightSelectCallBack(OnWeightSelectCallBack callBack) {
		this.callBack = callBack;
	}

	public interface OnWeightSelectCallBack {
		public void onWeightSelected(int Weight);
	}

	public void showToast(String msg) {
		CommonToast.showToast(context, msg);
	}
}
