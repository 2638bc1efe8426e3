/*
 * Offers a one-wheel height picker in centimetres from 50 to 250, preset to the user's stored
 * height. On confirm it writes the choice into the HetUserInfoBean, tells the listener and sends
 * the bean to HetUserManager.updateUserInfo. selectHeight must run with a non-null bean before
 * confirm, because onConfirmClick writes into it.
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
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserHeightDialog extends BaseWheelViewDialog {
	private final int minHeight = 50;
	private final int maxHeight = 250;

	private HetUserInfoBean userInfo;

	private Context context;

	public UserHeightDialog(Context context) {
		super(context);
		this.context = context;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void initData() {
		setWheelViewType(WheelViewType.ONE);
		List<String> list = new ArrayList<String>();
		// Holds 201 rows, 50 to 250 inclusive, so the row index equals the height minus minHeight.
		for (int i = minHeight; i <= maxHeight; i++) {
			list.add(String.valueOf(i));
		}
		wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, list));
		titleView.setText("");
		wheelViewText1.setText(getContext().getString(R.string.common_cm));
		wheelViewText1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

		if (null != btnLeft) {
			btnLeft.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCancelClick() {
		dismiss();
	}

	public void selectHeight(HetUserInfoBean userInfo) {
		this.userInfo = userInfo;
		if (userInfo != null) {

			String height = userInfo.getHeight();
			// The height is a numeric string, and one that does not parse throws
			// NumberFormatException. For example, "175" goes to row 125, while anything below 50
			// falls back to row 120, which is 170 cm.
			if (Integer.parseInt(height) >= minHeight) {
				int pos = Integer.parseInt(height) - minHeight;
				wheelView1.setCurrentItem(pos);
			} else {
				wheelView1.setCurrentItem(120);
			}
		}
	}

	@Override
	protected void onConfirmClick() {
		// Inverse of selectHeight: row 125 gives 125 + 50 = 175.
		int pHeight = wheelView1.getCurrentItem() + minHeight;
		userInfo.setHeight(pHeight + "");
		if (callBack != null) {
			callBack.onHeightSelected(pHeight);
		}

		// The constructor's context must be an Activity for this cast. The dialog closes right
		// after starting the update without waiting for it, and an error only shows its message as
		// a toast.
		HetUserManager.getInstance().updateUserInfo((Activity) context, new ILoginCallback() {
			@Override
			public void onError(int code, String msg, int id) {
				showToast(msg);
			}

			@Override
			public void onSuccess(Object result, int id) {
				Logc.d("身高修改成功");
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

	private OnHeightSelectCallBack callBack;

	public void setOnHeightSelectCallBack(OnHeightSelectCallBack callBack) {
		this.callBack = callBack;
	}

	public interface OnHeightSelectCallBack {
		public void onHeightSelected(int height);
	}

	public void showToast(String msg) {
		CommonToast.showToast(context, msg);
	}
}
