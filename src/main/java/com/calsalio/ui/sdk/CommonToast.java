/*
 * Static helpers that show a custom-layout toast with an optional icon and suppress repeats,
 * skipping the same text within two seconds of its last showing. showToastById, showToast,
 * showToastAlt and showMessage all go through showToastWithIcon, which reuses one shared Toast and
 * gives it a freshly inflated view each time. The post methods send the text through a main-looper
 * Handler, so it is shown on the main thread using the application context saved when posting. All
 * state is static and shared by every caller.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * @描述:自定义Toast，主要用于获取并重复上一次提示语，要想随意自定义Toast需要对布局作修改
 * 
 */
public class CommonToast {

	/**
	 * Text and time of the last toast actually shown; the repeat check compares new requests
	 * against them.
	 */
	private static String lastText = "";
	private static long lastShowTime = 0;
	private static final long TIME_EQUAL = 2000;
	/**
	 * One Toast is reused across calls, so cancelToast cancels whichever one was shown last.
	 */
	private static Toast toast = null;

	private static Context appContext = null;

	public static final int MSG_SHOW_TOAST = 0;

	private static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				String text = msg.getData().getString("TEXT");
				// Uses the appContext stored by the post method that sent this message.
				showMessage(appContext, text);
				break;
			}

		}
	};

	public static void showToastById(Context context, int id) {
		showMessage(context, context.getResources().getString(id));
	}

	public static void showToast(Context context, String text) {
		showMessage(context, text);
	}

	public static void showToastAlt(Context context, String text) {
		showMessage(context, text);
	}

	public static Toast createToast(Context context, CharSequence text,
			int duration) {
		// Sets appContext as well, but returns a new Toast separate from the shared one and
		// outside the repeat check; the caller must show it.
		appContext = context.getApplicationContext();
		Toast toast = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.common_layout_toast, null);
		TextView textView = (TextView) v.findViewById(R.id.toast_text);
		textView.setText(text);

		toast.setView(v);

		// Offset from the bottom in raw pixels.
		final int margin = 163;
		toast.setGravity(Gravity.BOTTOM, 0, margin);

		toast.setDuration(duration);

		return toast;
	}

	/**
	 * Synchronized on the class, as is showToastWithIcon, so updates to the static repeat state
	 * are serialized.
	 */
	public static synchronized void showMessage(Context context, String text) {
		showToastWithIcon(context, text, -1);
	}

	public static synchronized void showToastWithIcon(Context context,
			String text, int iconRes) {
		try {
			appContext = context.getApplicationContext();
			long now = System.currentTimeMillis();

			// Shows when the text is non-null and either differs from the last text, the clock
			// went backwards, or more than 2000 ms have passed. Same text at 1000 then 2500 is
			// 1500 ms apart and skipped; at 3100 it is 2100 ms and shown.
			if (text != null
					&& (!text.equals(lastText) || now < lastShowTime || now
							- lastShowTime > TIME_EQUAL)) {
				lastText = text;
				lastShowTime = now;
				if (toast == null) {
					toast = new Toast(context.getApplicationContext());
				}
				LayoutInflater inflate = LayoutInflater.from(context.getApplicationContext());
				View v = inflate.inflate(R.layout.common_layout_toast, null);
				TextView textView = (TextView) v.findViewById(R.id.toast_text);
				textView.setText(text);
				ImageView imageView=(ImageView) v.findViewById(R.id.toast_image);
				// -1 is the no-icon value passed by showMessage.
				if(iconRes==-1){
					imageView.setVisibility(View.GONE);
				}else {
					imageView.setImageResource(iconRes);
				}
				toast.setView(v);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void postToastById(Context context, int id) {
		appContext = context.getApplicationContext();
		Message msg = handler.obtainMessage(MSG_SHOW_TOAST);
		Bundle bundle = new Bundle();
		// The string resource is resolved on the calling thread; only the display is deferred.
		bundle.putString("TEXT", context.getResources().getString(id));
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	public static void postToast(Context context, String text) {
		appContext = context.getApplicationContext();
		Message msg = handler.obtainMessage(MSG_SHOW_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("TEXT", text);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	public static void cancelToast(){
		if(toast != null){
			toast.cancel();
		}
	}

	/**
	 * Converts dip to pixels using the context's display density, truncating toward zero.
	 */
	private static int dipToPx(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, context.getResources().getDisplayMetrics());
	}
}
