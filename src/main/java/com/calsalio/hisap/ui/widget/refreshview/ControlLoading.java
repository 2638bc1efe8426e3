/*
 * Dialog for a control operation: it shows a ControlView animation in a progress layout, then
 * swaps that layout for one text line with the success, failure or timeout message and closes
 * itself 500 ms later. Each result method posts a blank message to a main-looper handler, which
 * dismisses the dialog on any message. dismiss() clears that handler's queue and stops the
 * animation. ControlView's timeout callback goes through timeOut(), so a stalled operation ends
 * the same way as a reported result.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.ui.sdk.BaseDialog;

public class ControlLoading extends BaseDialog {

    private ControlView loadingView;
    private LinearLayout llProgress;
    private TextView tvSucc;
    /**
     * Kept to read the result strings in success(), fail() and timeOut().
     */
    private Context context;

    private Handler mThirdHandler;

    public ControlLoading(Context context) {
        this(context, R.style.MyUi_ProgressDialog);
    }

    public ControlLoading(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Any message reaching this handler closes the dialog, so the blank messages posted by the
        // result methods need no code or content.
        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ControlLoading.this.dismiss();
            }
        };

        final View view = View.inflate(context, R.layout.dialog_control_loading, null);
        loadingView = (ControlView) view.findViewById(R.id.control_loading);
        loadingView.setLoadingTimeOutListener(() -> timeOut());

        llProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
        tvSucc = (TextView) view.findViewById(R.id.tv_succ);

        setContentView(view);
    }


    @Override
    public void show() {
        // startAnimation also resets the views to the progress state, so a dialog shown again
        // after a result does not keep the old text.
        super.show();
        startAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping queued messages stops a pending 500 ms close from firing after the dialog was
        // already closed some other way.
        mThirdHandler.removeCallbacksAndMessages(null);
        stopAnimation();
    }

    public void success() {
        if (llProgress != null) {
            llProgress.setVisibility(View.GONE);
        }

        if (tvSucc != null) {
            tvSucc.setVisibility(View.VISIBLE);
            tvSucc.setText(context.getString(R.string.control_succ));
        }

        // The 500 ms delay leaves the result text readable before the handler closes the dialog.
        mThirdHandler.sendMessageDelayed(Message.obtain(), 500);
    }


    public void fail() {
        if (llProgress != null) {
            llProgress.setVisibility(View.GONE);
        }

        if (tvSucc != null) {
            tvSucc.setVisibility(View.VISIBLE);
            tvSucc.setText(context.getString(R.string.control_fail));
        }

        mThirdHandler.sendMessageDelayed(Message.obtain(), 500);
    }

    public void timeOut() {
        if (llProgress != null) {
            llProgress.setVisibility(View.GONE);
        }

        if (tvSucc != null) {
            tvSucc.setVisibility(View.VISIBLE);
            tvSucc.setText(context.getString(R.string.control_timeout));
        }

        mThirdHandler.sendMessageDelayed(Message.obtain(), 500);
    }

    private void startAnimation() {
        if (llProgress != null) {
            llProgress.setVisibility(View.VISIBLE);
        }
        if (tvSucc != null) {
            tvSucc.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.startAnim();
        }
    }

    private void stopAnimation() {
        if (loadingView != null) {
            loadingView.stopAnim();
        }
    }

}
