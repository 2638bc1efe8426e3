/*
 * Dialog whose whole content is one success image. Outside taps do not close it. showDialog skips
 * show() while it is already visible, so repeated calls leave one dialog showing.
 */
package com.calsalio.bind.ui.widget.dlg;

import android.content.Context;
import android.widget.ImageView;

import com.calsalio.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * 绑定成功提示框：一个成功的对勾
 */
public class SucessAlertDialog extends BaseDialog {

    public SucessAlertDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.sucess_circle);
        setContentView(icon);
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
