/*
 * Dialog anchored to the bottom of the window, full width and wrapping its height, that by default
 * shows a vertical menu of strings followed by a cancel button. setViewContent swaps whatever is
 * in the content container, which is how subclasses install their own layout, and setmDatas
 * rebuilds the default menu from new data. A menu tap reports the TextView and its index to the
 * ClickMenuListener, then dismisses.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CommonBottomDialog extends BaseDialog {

	public static final String TAG = "CommonBottomDialog";

	private Context mContext;

	private List<String> mDatas;

	private LinearLayout mContainer;
	private ClickMenuListener mClickMenuListener;

	public interface ClickMenuListener {
		void onMenuItemClick(TextView v, int position);
	}

	public void setmClickMenuListener(ClickMenuListener mClickMenuListener) {
		this.mClickMenuListener = mClickMenuListener;
	}

	public CommonBottomDialog(Context context) {
		// Both constructors apply the same dialog style and build the UI at once; without data,
		// the menu holds only the cancel button.
		super(context, R.style.HetUi_Style_Dialog);
		mContext = context;
		initUI();
	}

	public CommonBottomDialog(Context context, List<String> datas) {
		super(context, R.style.HetUi_Style_Dialog);
		mContext = context;
		mDatas = datas;
		initUI();
	}

	private void initUI() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.common_vertical_dialog_layout, null);
		mContainer = (LinearLayout) rootView.findViewById(R.id.common_dialog_content_container);
		// mContainer must be bound before setViewContent runs below, because setViewContent clears
		// and fills it.
		this.setContentView(rootView);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.HetUi_AnimBottom);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setViewContent(getDefaultView());
	}

	/**
	 * 默认的选择框
	 */
	private LinearLayout getDefaultView() {
		LinearLayout bottomLayout = new LinearLayout(mContext);
		bottomLayout.setBackgroundResource(R.color.color29);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the item index set below, so position 0 is the first string;
				// dismiss runs whether or not a listener is set.
				if (mClickMenuListener != null)
					mClickMenuListener.onMenuItemClick((TextView) v, (Integer) v.getTag());
				dismiss();
			}
		};

		if (mDatas != null) {
			for (int i = 0; i < mDatas.size(); i++) {
				TextView textMenu = new TextView(mContext);
				textMenu.setText(mDatas.get(i));
				textMenu.setGravity(Gravity.CENTER);
				textMenu.setTextSize(20);
				textMenu.setPadding(0, 20, 0, 20);
				LinearLayout.LayoutParams cententParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				int textColor = mContext.getResources().getColor(R.color.color1);
				textMenu.setTextColor(textColor);
				bottomLayout.addView(textMenu, cententParams);
				//增加分割线
				if (i != mDatas.size() - 1) {
					View l4 = new View(mContext);
					LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					l4.setBackgroundColor(mContext.getResources().getColor(R.color.color5));
					bottomLayout.addView(l4, lp4);
				}
				textMenu.setTag(i);
				textMenu.setOnClickListener(listener);
			}
		}

		// 分割线
		View l4 = new View(mContext);
		// A 10-pixel band with 5-pixel side margins separates the menu from the cancel button, and
		// it is added even when there are no items.
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
		l4.setBackgroundColor(mContext.getResources().getColor(R.color.color3));
		lp4.setMargins(5, 0, 5, 0);
		bottomLayout.addView(l4, lp4);

		// 取消按钮
		TextView textMenu = new TextView(mContext);
		textMenu.setText(mContext.getResources().getString(R.string.btn_cancel));
		textMenu.setGravity(Gravity.CENTER);
		textMenu.setTextSize(20);
		textMenu.setPadding(0, 20, 0, 20);
		LinearLayout.LayoutParams cententParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		int textColor = mContext.getResources().getColor(R.color.color7);
		textMenu.setTextColor(textColor);
		cententParams.setMargins(0, 10, 0, 15);
		bottomLayout.addView(textMenu, cententParams);
		// Cancel only dismisses; ClickMenuListener is not told about it.
		textMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return bottomLayout;
	}
	
	public void setViewContent(View view) {
		// Any previous content, including the default menu, is removed, so the container holds one
		// view at a time.
		mContainer.removeAllViews();
		mContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置datas
	 */
	public void setmDatas(List<String> datas) {
		mDatas = datas;
		// This rebuilds the menu and replaces whatever content is current, including a custom view
		// installed through setViewContent.
		setViewContent(getDefaultView());
	}
}
