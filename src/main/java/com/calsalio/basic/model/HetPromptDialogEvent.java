/*
 * Data holder for a prompt dialog's title, message, positive button text, cancelable flag and two
 * click listeners, filled by a sender and read by whoever shows the dialog.
 */
package com.calsalio.basic.model;

import android.content.DialogInterface;

import java.io.Serializable;

/**
 * 通过RxManage发给界面的提示对话框内容
 */
public class HetPromptDialogEvent implements Serializable {
    private String title;
    private String msg;
    private String positiveInfo;
    /**
     * Defaults to true, so dialogs are cancelable unless a sender sets false.
     */
    private boolean cancelable = true;
    /**
     * transient keeps the listeners out of Java serialization, so a copy that went through
     * serialization has null listeners; Gson also skips transient fields by default.
     */
    private transient DialogInterface.OnClickListener onPositiveListener;
    private transient DialogInterface.OnClickListener onCancelListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPositiveInfo() {
        return positiveInfo;
    }

    public void setPositiveInfo(String positiveInfo) {
        this.positiveInfo = positiveInfo;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public DialogInterface.OnClickListener getOnPositiveListener() {
        return onPositiveListener;
    }

    public void setOnPositiveListener(DialogInterface.OnClickListener onPositiveListener) {
        this.onPositiveListener = onPositiveListener;
    }

    public DialogInterface.OnClickListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(DialogInterface.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
