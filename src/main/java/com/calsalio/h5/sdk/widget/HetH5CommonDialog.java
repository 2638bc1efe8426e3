/*
 * Confirm/cancel dialog for H5 pages. Texts, colours and button visibility are set after
 * construction, and one callback receives the choice. Each click on a button first closes the
 * dialog.
 */
package com.calsalio.h5.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * H5页面的提示框：标题+内容或只有内容，取消/确定两个按钮，文字和颜色可设
 */
public class HetH5CommonDialog extends BaseDialog implements View.OnClickListener {
    /**
     * TitleWithMes shows the title row; OnlyMes hides it.
     */
    public enum DialogType {
        TitleWithMes,
        OnlyMes
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private BaseAbstractDialog.CommonDialogCallBack callBack;

    public HetH5CommonDialog(Context context) {
        super(context);
        setContentView(R.layout.h5_common_dialog);
        titleView = (TextView) findViewById(R.id.h5_dialog_title);
        messageView = (TextView) findViewById(R.id.h5_dialog_message);
        cancelButton = (TextView) findViewById(R.id.h5_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.h5_dialog_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setDialogType(DialogType type) {
        // GONE rather than INVISIBLE, so a hidden title also gives up its space.
        titleView.setVisibility(type == DialogType.TitleWithMes ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /** A string that is not a color leaves the button's color as it is. */
    public void setCancelColor(String color) {
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a few colour names such as "red".
        try {
            cancelButton.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /** A string that is not a color leaves the button's color as it is. */
    public void setConfirmColor(String color) {
        try {
            confirmButton.setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setCallBack(BaseAbstractDialog.CommonDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, so a callback can safely open another dialog; without a
        // callback, clicking only closes it.
        dismiss();
        if (callBack == null) {
            return;
        }
        // Only the confirm button counts as confirm; any other click, the cancel button included,
        // reaches onCancelClick.
        if (v == confirmButton) {
            callBack.onConfirmClick();
        } else {
            callBack.onCancelClick();
        }
    }
}
