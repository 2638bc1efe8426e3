/*
 * Shows a loading indicator in a dialog the user cannot cancel: initView inflates the layout,
 * keeps the indicator and its container, and calls setCancelable(false). show starts the indicator
 * before the window appears and dismiss hides it before closing, so it animates only while the
 * dialog is up. setContentBackgroundResource restyles the container.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.ui.sdk.avloading.AVLoadingIndicatorView;

public class CommonLoadingDialog extends BaseDialog {

    private View contentView;
    private AVLoadingIndicatorView loadingView;
    private Context context;

    public CommonLoadingDialog(Context context) {
        this(context, R.style.HetUi_DialogFadeIn);
    }

    public CommonLoadingDialog(Context context, int resID) {
        super(context, resID);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(this.context).inflate(R.layout.common_loading_irrevocable_view, null);
        contentView = layout.findViewById(R.id.contentView);
        loadingView = (AVLoadingIndicatorView) layout.findViewById(R.id.loading_animation);
        setContentView(layout);
        setCancelable(false);
    }

    @Override
    public void show() {
        loadingView.show();
        super.show();
    }

    @Override
    public void dismiss() {
        loadingView.hide();
        super.dismiss();
    }

    public void setContentBackgroundResource(int resID) {
        contentView.setBackgroundResource(resID);
    }
}
