/*
 * Builds a general message dialog from one inflated layout holding a title, two message lines, an
 * edit box and cancel and confirm buttons. setDialogType decides which of these show. The Builder
 * forwards each call to the one dialog it created and returns that same instance from build. A
 * click on either button dismisses the dialog, hides the keyboard in edit-text mode, then reports
 * to the callback inherited from BaseAbstractDialog, passing the typed text on confirm for
 * OnlyEditText. Several overrides reuse base method names for other jobs, such as setHint setting
 * the confirm button text.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Desc :公用的dialog
 */
public class CommonDialog extends BaseAbstractDialog implements View.OnClickListener {

    private View contentView;
    private TextView titleView, messageView, cancelButton, confirmButton, message2View;
    private View buttonDivider;
    private CommonEditText editText;
    /**
     * Used for the keyboard service and the default button strings.
     */
    private Context context;
    /**
     * Read by onClick to decide whether to hide the keyboard and whether confirm passes the typed
     * text.
     */
    private DialogType dialogType;

    public CommonDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
        initView(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent; every lookup below searches this tree, and the button null
        // checks let a layout without those buttons still load.
        contentView = LayoutInflater.from(context).inflate(R.layout.common_layout_dialog_sdk, null);
        setContentView(contentView);

        titleView = (TextView) contentView.findViewById(R.id.common_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.common_dialog_message);
        message2View = (TextView) contentView.findViewById(R.id.common_dialog_message2);
        editText = (CommonEditText) contentView.findViewById(R.id.common_dialog_edit_text);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_common_dialog_cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_common_dialog_confirm);
        buttonDivider = contentView.findViewById(R.id.common_dialog_btn_line);
        if (null != cancelButton) {
            cancelButton.setOnClickListener(this);
        }
        if (null != confirmButton) {
            confirmButton.setOnClickListener(this);
        }

        //初始化dialogtype
        setDialogType(DialogType.TitleWithMes);
    }

    public void setClearDrawableTint(int color) {
        editText.setClearDrawableTint(color);
    }

    public void setEditTextBackgroundResource(int resId) {
        if (null == editText) {
            // Throws IllegalArgumentException when the layout has no edit box, while the
            // single-line and max-length setters just skip.
            throw new IllegalArgumentException("mCommonEditText is null");
        }
        editText.setBackgroundResource(resId);
    }

    public void setEditTextSingleLine() {
        if (null != editText) {
            editText.setSingleLine();
        }
    }

    public void setEditTextMaxLength(int maxLength) {
        if (null != editText) {
            // Replaces the whole filter array, so any filter set earlier is dropped.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }
    }

    public void setEditTextHint(String text) {
        // Null or empty text is ignored, so these two setters cannot clear an existing hint or
        // text.
        if (!TextUtils.isEmpty(text)) {
            editText.setHint(text);
        }
    }

    public void setEditText(String text) {
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so both buttons close the dialog even with no callback set.
        this.dismiss();
        if (dialogType == DialogType.OnlyEditText) {
            // The edit box's window token tells the input method which window's keyboard to close.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        if (v == confirmButton && null != callBack) {
            if (dialogType == DialogType.OnlyEditText) {
                // OnlyEditText passes the edit box content as a string; every other type uses the
                // no-argument form.
                callBack.onConfirmClick(editText.getEditableText().toString());
            } else {
                callBack.onConfirmClick();
            }

        }
        if (v == cancelButton && null != callBack) {
            callBack.onCancelClick();
        }
    }

    @Override
    public void setTitle(String message) {
        // Empty text is ignored and the previous title stays; setMessage does the same.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }
    }

    @Override
    public void setMessageRes(int gravity) {
        // Sets the title view's gravity, not the message's; the Builder calls it as
        // setTitleGravity.
        titleView.setGravity(gravity);
    }

    @Override
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }


    public void setMessageGravity(int gravity) {
        if (messageView != null) {
            messageView.setGravity(gravity);
        }

    }

    @Override
    public void setLeftButtonText(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Sets the second message line, which the Builder calls setMessage2; empty text is
            // ignored.
            message2View.setText(message);
        }
    }

    public void setMessageVisibility(int visibility) {
        // A later setDialogType call overrides this, since it resets every view's visibility.
        messageView.setVisibility(visibility);
    }

    public void setMessage2Gravity(int gravity) {
        if (message2View != null) {
            message2View.setGravity(gravity);
        }
    }

    @Override
    public void setRightButtonText(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Sets the cancel button's text; empty or null falls back to btn_cancel, so passing
            // empty restores the default.
            cancelButton.setText(message);
        } else {
            cancelButton.setText(context.getResources().getString(R.string.btn_cancel));
        }
    }

    @Override
    public void setHint(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Sets the confirm button's text; empty or null falls back to btn_confirm.
            confirmButton.setText(message);
        } else {
            confirmButton.setText(context.getResources().getString(R.string.btn_confirm));
        }
    }

    @Override
    public void setTitleRes(int visibility) {
        // Shows or hides the cancel button; the divider is hidden only for GONE and is not shown
        // again when the button becomes visible.
        cancelButton.setVisibility(visibility);
        if (visibility == View.GONE) {
            buttonDivider.setVisibility(visibility);
        }
    }

    @Override
    public void setLeftButtonRes(int visibility) {
        // Same as setTitleRes, applied to the confirm button.
        confirmButton.setVisibility(visibility);
        if (visibility == View.GONE) {
            buttonDivider.setVisibility(visibility);
        }
    }

    public void setDialogType(DialogType dialogType) {
        // Every view except the confirm button is made visible first, so a new type never inherits
        // views hidden by an earlier one. This also undoes earlier cancel-button or divider
        // visibility calls, so set the type before those.
        this.dialogType = dialogType;
        titleView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        message2View.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(View.VISIBLE);

        // For example, OnlyEditText leaves only the edit box above the buttons, and OnlyMes leaves
        // only the first message line.
        switch (dialogType) {
            case OnlyTitle:
                messageView.setVisibility(View.GONE);
                message2View.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                break;

            case TitleWithMes:
                message2View.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                break;
            case TitleWithTwoMes:
                editText.setVisibility(View.GONE);
                break;
            case OnlyEditText:
                titleView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                message2View.setVisibility(View.GONE);
                break;
            case OnlyTwoMes:
                titleView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                break;
            case OnlyMes:
                titleView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                message2View.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 样式类型
     */
    public enum DialogType {
        /**
         * 只有标题
         */
        OnlyTitle,

        /**
         * 标题下面一行文字
         */
        TitleWithMes,

        /**
         * 标题下面两行文字
         */
        TitleWithTwoMes,

        /**
         * 下面两行文字
         */
        OnlyTwoMes,

        /**
         * 输入文本框
         */
        OnlyEditText,

        /**
         * 下面一行文字
         */
        OnlyMes
    }

    public static class Builder {

        /**
         * The single dialog every call configures; build returns it directly, so repeated builds
         * give the same instance.
         */
        private CommonDialog dialog;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setClearDrawableTint(int color) {
            dialog.setClearDrawableTint(color);
            return this;
        }

        public Builder setEditTextBackgroundResource(int resId) {
            dialog.setEditTextBackgroundResource(resId);
            return this;
        }

        public Builder setEditTextSingleLine() {
            dialog.setEditTextSingleLine();
            return this;
        }

        public Builder setEditTextMaxLength(int maxLength) {
            dialog.setEditTextMaxLength(maxLength);
            return this;
        }

        public Builder setEditText(String text) {
            dialog.setEditText(text);
            return this;
        }

        public Builder setEditTextHint(String text) {
            dialog.setEditTextHint(text);
            return this;
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            dialog.setMessageRes(gravity);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            dialog.setMessageGravity(gravity);
            return this;
        }

        public Builder setMessage2(String message) {
            dialog.setLeftButtonText(message);
            return this;
        }

        public Builder setMessage2Gravity(int gravity) {
            dialog.setMessage2Gravity(gravity);
            return this;
        }

        public Builder setCancelText(String cancel) {
            dialog.setRightButtonText(cancel);
            return this;
        }

        public Builder setConfirmText(String confirm) {
            dialog.setHint(confirm);
            return this;
        }

        /**
         * Apply after setDialogType, which makes the cancel button and divider visible again.
         */
        public Builder setCancelVisibility(int cancelVisibility) {
            dialog.setTitleRes(cancelVisibility);
            return this;
        }

        public Builder setConfirmVisibility(int confirmVisibility) {
            dialog.setLeftButtonRes(confirmVisibility);
            return this;
        }

        public Builder setDialogType(DialogType dialogtype) {
            dialog.setDialogType(dialogtype);
            return this;
        }

        public Builder setCallBack(CommonDialogCallBack callBack) {
            dialog.setCallBack(callBack);
            return this;
        }

        public CommonDialog build() {
            return dialog;
        }
    }
}
