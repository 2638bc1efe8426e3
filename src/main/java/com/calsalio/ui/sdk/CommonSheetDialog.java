/*
 * A bottom sheet dialog that lists up to eight text rows and an optional cancel row inside a
 * layout handed to CommonBottomDialog. setItems rebuilds the rows and tags each one with its
 * index; setCancelText shows or hides the cancel row and tags it with a sentinel. onClick reads
 * the tag to tell the listener which row was picked or that cancel was pressed, then dismisses.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部上滑弹出框Dialog(最多8项,适用于屏幕宽度按现有屏幕为主)
 * 
 */
public class CommonSheetDialog extends CommonBottomDialog implements
		View.OnClickListener {
	private LayoutInflater layoutInflater;
	private View contentView;
	private LinearLayout contentLayout;
	private final int MAX_ITEMS = 8;// 最大8项
	/**
	 * Sentinel tag for the cancel row; 999 lies outside the row indexes 0 to 7, so the two cannot
	 * collide.
	 */
	private final int CANCEL_TAG = 999;
	private OnSheetItemClick itemClickListener;

	public CommonSheetDialog(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {
		layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(R.layout.common_dialog_sheet,
				null, false);
		setViewContent(contentView);

		contentLayout = (LinearLayout) contentView
				.findViewById(R.id.common_dialog_sheet_content);
	}

	@Override
	public void onClick(View v) {
		// Every view wired to this listener carries an Integer tag, so the unboxing cast holds for
		// item rows and the cancel row.
		int idx = (Integer) v.getTag();
		if (itemClickListener != null) {
			if (CANCEL_TAG == idx) {
				itemClickListener.onCancel();
			} else {
				itemClickListener.onItemClick(idx);
			}
		}
		// Dismissed even when no listener is set.
		dismiss();
	}

	/**
	 * 设置按钮监听
	 * 
	 * @param listener
	 */
	public void setOnSheetItemClick(OnSheetItemClick listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 设置项目行数据,最多8项
	 * 
	 * @param items
	 */
	public void setItems(String ... items) {
		addItemViews(items);
	}
	
	/**
	 * 设置取消文字内容
	 * @param cancel
	 */
	public void setCancelText(String cancel){
		bindCancelButton(cancel);
	}

	/**
	 * 创建Item布局
	 * 
	 * @param items
	 */
	private void addItemViews(String ... items) {
		contentLayout.removeAllViews();
		// Rows are cleared first, so null, empty or more than eight items leave the sheet with no
		// rows; for example, nine items show none rather than the first eight.
		if (items == null || items.length == 0 || items.length > MAX_ITEMS) {
			return;
		}

		for (int idx = 0; idx < items.length; idx++) {
			View itemView = layoutInflater.inflate(
					R.layout.common_dialog_sheet_item, null, false);
			itemView.setTag(idx);
			itemView.setOnClickListener(this);
			TextView txViewItem = (TextView) itemView
					.findViewById(R.id.common_dialog_sheet_text);
			txViewItem.setText(items[idx]);
			// Inserted at its own index, so display order matches argument order.
			contentLayout.addView(itemView, idx);
		}
	}

	public interface OnSheetItemClick {
		/**
		 * 点击具体项目
		 * 
		 * @param position
		 */
		public void onItemClick(int position);

		public void onCancel();
	}

	private void bindCancelButton(String cancel) {
		TextView txv_cancel = (TextView) contentView
				.findViewById(R.id.common_dialog_sheet_cancel);
		View v_cancel_line = contentView
				.findViewById(R.id.common_dialog_sheet_cancel_line);
		// Null or empty text hides both the cancel row and its divider line. Until this method is
		// called, the cancel row keeps whatever the layout gives it.
		if (TextUtils.isEmpty(cancel)) {
			txv_cancel.setVisibility(View.GONE);
			v_cancel_line.setVisibility(View.GONE);
		} else {
			txv_cancel.setVisibility(View.VISIBLE);
			v_cancel_line.setVisibility(View.VISIBLE);
			txv_cancel.setText(cancel);
			txv_cancel.setTag(CANCEL_TAG);
			txv_cancel.setOnClickListener(this);
		}
	}

}
