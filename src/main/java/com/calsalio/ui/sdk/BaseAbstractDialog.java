/*
 * Abstract dialog contract on top of BaseDialog: subclasses supply the title, message, hint and
 * button-text setters. They report confirm or cancel through a CommonDialogCallBack that callers
 * register with setCallBack and that subclasses read from the public callBack field.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseAbstractDialog extends BaseDialog {

	public CommonDialogCallBack callBack;

	public BaseAbstractDialog(Context context) {
		super(context);
	}

	public BaseAbstractDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BaseAbstractDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setCallBack(CommonDialogCallBack callBack) {
		this.callBack = callBack;
	}
	
	public interface CommonDialogCallBack {
		/**
		 * Varargs let a subclass pass any number of confirm values, including none, so one
		 * callback type serves dialogs that return different inputs.
		 */
		void onConfirmClick(String... args);

		void onCancelClick();
	}
	
	public abstract void setTitleRes(int strResId);
	
	public abstract void setTitle(String title);
	
	public abstract void setLeftButtonRes(int strResId);
	
	public abstract void setLeftButtonText(String title);
	
	public abstract void setRightButtonText(String title);
	
	public abstract void setMessageRes(int strResId);
	
	public abstract void setMessage(String message);

	public abstract void setHint(String message);
}
