package com.calsalio.ui.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Base of the common dialogs (confirm, bottom, sheet, wheels, loading, progress, save) and of the
 * modules' own loading dialogs; the look comes from the theme each one passes in.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
