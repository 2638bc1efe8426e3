/*
 * Keeps one shared CommonDialog behind a process-wide singleton and configures it through
 * chainable setters. init must run first: it stores the context and creates a new dialog, and each
 * setter does nothing while the dialog is null. show displays the dialog only for a live Activity
 * context and wraps the caller's callback so the dialog is dismissed before the callback runs.
 * destroy cancels and drops the dialog, after which setters and show do nothing until init is
 * called again.
 */
package com.calsalio.audioskin.widget;

import android.app.Activity;
import android.content.Context;

import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

public class PromptDialog {

    private CommonDialog dialog;
    private Context context;
    /**
     * Created lazily by getInstance; holds whichever dialog and context the last init set.
     */
    private static PromptDialog instance;


    private PromptDialog() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static PromptDialog getInstance() {
        if (instance == null) {
            synchronized (PromptDialog.class) {
                if (instance == null) {
                    instance = new PromptDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the previous dialog, so settings made before it are lost; call it before
     * any setter.
     */
    public PromptDialog init(Context mContext) {
        this.context = mContext;
        dialog = new CommonDialog(context);
        return this;
    }

    /**
     * Resource IDs are resolved through the context given to init.
     */
    public PromptDialog setTitleResId(int titleResId) {
        if (dialog != null) {
            dialog.setTitle(context.getString(titleResId));
        }
        return this;
    }

    public PromptDialog setMessageResId(int messageResId) {
        if (dialog != null) {
            dialog.setMessage(context.getString(messageResId));
        }
        return this;
    }

    /**
     * Only switches the dialog's text field to single-line input.
     */
    public PromptDialog setPositiveDefault() {
        if (dialog != null) {
            dialog.setEditTextSingleLine();
        }
        return this;
    }

    /**
     * The confirm text is passed to the dialog as its hint, as setConfirmText and setHint also do.
     */
    public PromptDialog setConfirmTextResId(int cfResId) {
        if (dialog != null) {
            dialog.setHint(context.getString(cfResId));
        }
        return this;
    }

    public PromptDialog setMessage(String mes) {
        if (dialog != null) {
            dialog.setMessage(mes);
        }
        return this;
    }

    public PromptDialog setTitle(String title) {
        if (dialog != null) {
            dialog.setTitle(title);
        }

        return this;
    }

    public PromptDialog setConfirmText(String cfText) {
        if (dialog != null) {
            dialog.setHint(cfText);
        }

        return this;
    }

    /**
     * Cancel text goes to the right button; the neutral and extra setters below all write the left
     * button, so the last call wins.
     */
    public PromptDialog setCancelTextResId(int cfResId) {
        if (dialog != null) {
            dialog.setRightButtonText(context.getString(cfResId));
        }
        return this;
    }

    public PromptDialog setCancelText(String cfText) {
        if (dialog != null) {
            dialog.setRightButtonText(cfText);
        }
        return this;
    }

    public PromptDialog setNeutralTextResId(int cfResId) {
        if (dialog != null) {
            dialog.setLeftButtonText(context.getString(cfResId));
        }
        return this;
    }

    public PromptDialog setNeutralText(String cfText) {
        if (dialog != null) {
            dialog.setLeftButtonText(cfText);
        }
        return this;
    }

    public PromptDialog setIconResId(int iconResId) {
        if (dialog != null) {
        }
        return this;
    }

    public PromptDialog setHint(String cfText) {
        if (dialog != null) {
            dialog.setHint(cfText);
        }
        return this;
    }

    public PromptDialog setExtraText(String extraText) {
        if (dialog != null) {
            dialog.setLeftButtonText(extraText);
        }
        return this;
    }

    public PromptDialog setExtraTextResId(int extraResId) {
        if (dialog != null) {
            dialog.setLeftButtonText(context.getString(extraResId));
        }
        return this;
    }


    public PromptDialog setDurationResId(int durationResId) {
        if (dialog != null) {
        }
        return this;
    }

    public PromptDialog setDialogType(CommonDialog.DialogType t) {
        if (dialog != null) {
            dialog.setDialogType(t);
        }

        return this;
    }


    public PromptDialog setCancelable(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
        return this;
    }


    /**
     * Returns without showing when the context is missing, is not an Activity, or is a finishing
     * Activity, when no dialog exists, or when it is already visible.
     */
    public void show(final BaseAbstractDialog.CommonDialogCallBack callBack) {
        if (context == null || !(context instanceof Activity)) return;

        if (((Activity) context).isFinishing()) return;

        if (dialog == null) return;

        if (dialog.isShowing()) return;

        // Dismisses first, then forwards, so the caller sees the dialog closed; with a null
        // callBack the dialog still closes.
        BaseAbstractDialog.CommonDialogCallBack dialogCallBack = new BaseAbstractDialog.CommonDialogCallBack() {

            @Override
            public void onCancelClick() {
                dismissDialog();
                if (callBack != null) {
                    callBack.onCancelClick();
                }

            }

            @Override
            public void onConfirmClick(String... content) {
                dismissDialog();
                if (callBack != null) {
                    callBack.onConfirmClick(content);
                }

            }
        };

        // Replaces any callback set on the dialog before, including one from an earlier show.
        dialog.setCallBack(dialogCallBack);

        dialog.show();
    }

    public CommonDialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        // False when no dialog exists.
        return dialog == null ? false : dialog.isShowing();
    }


    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Uses cancel rather than dismiss, then nulls the field so later calls do nothing until init.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

}
