/*
 * Modal progress dialog built in code around one centered TextView on white with 24dp padding.
 * Outside taps do not close it. The back key never reaches the default cancel handling; releasing
 * it calls the OnKeyBack listener when one is set. setStatus shows the text only for
 * STATUS_BINDING and hides it for any other value.
 */
package com.calsalio.bind.ui.widget.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * 绑定进度弹框：状态 0 为绑定中（显示进度文字）；返回键交给 OnKeyBack（询问是否结束绑定）
 */
public class BindAlertDialog extends BaseDialog {
    public static final int STATUS_BINDING = 0;

    private final TextView progressText;
    private OnKeyBack onKeyBack;
    private int status = STATUS_BINDING;

    public BindAlertDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        progressText.setTextColor(context.getResources().getColor(R.color.bind_ui_text_dark));
        // Converts 24dp to pixels, e.g. 24 * 3.0 density = 72 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        progressText.setPadding(padding, padding, padding, padding);
        progressText.setBackgroundColor(Color.WHITE);
        progressText.setText(R.string.bind_top_binding);
        setContentView(progressText);
        setCanceledOnTouchOutside(false);
        // Both down and up of back are consumed, so back never cancels the dialog. The listener
        // runs only on the up event, once per press.
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (onKeyBack != null) {
                    onKeyBack.onKeyBack();
                }
                return true;
            }
            // Other keys return false and keep their default handling.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    public void setOnKeyBackListener(OnKeyBack onKeyBack) {
        this.onKeyBack = onKeyBack;
    }

    public void setStatus(int status) {
        this.status = status;
        // INVISIBLE keeps the text's layout size, so the dialog does not shrink when hidden.
        progressText.setVisibility(status == STATUS_BINDING ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void dismissDialog() {
        // Does nothing when the dialog is not showing, so repeated calls are harmless to make.
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnKeyBack {
        void onKeyBack();
    }
}
