/*
 * Loading dialog that only appears if it is still wanted 800 ms after show() is called. show()
 * queues a message on a main-looper handler, the handler calls showDelay() to really show the
 * window and start the LoadingView animation, and dismiss() stops the animation and removes any
 * queued message. The LoadingView's timeout callback also dismisses the dialog.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.ui.sdk.BaseDialog;

public class CHomeLoading extends BaseDialog {

    /**
     * Message code for the delayed show; dismiss() removes messages with exactly this code.
     */
    private static final int START_ANIMATION = 0x1;
    private LoadingView loadingView;


    private Handler mThirdHandler;

    public CHomeLoading(Context context) {
        this(context, R.style.MyUi_ProgressDialog);
    }

    public CHomeLoading(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        final View view = View.inflate(context, R.layout.dialog_chome_loading, null);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        loadingView.setLoadingTimeOutListener(() -> dismiss());
        setContentView(view);

        // Bound to the main looper so showDelay(), which touches the window, runs on the UI thread
        // whatever thread called show().
        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == START_ANIMATION) {
                    showDelay();
                }
            }
        };
    }


    /**
     * 延迟 800ms 才真正显示，避免短时加载时闪烁
     */
    @Override
    public void show() {
        if (mThirdHandler!=null){
            mThirdHandler.sendEmptyMessageDelayed(START_ANIMATION,800);
        }
    }

    public void showDelay(){
        super.show();
        startAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopAnimation();
        // Removing the pending message means a load that ends within 800 ms never shows the dialog
        // at all.
        if (mThirdHandler!=null){
            mThirdHandler.removeMessages(START_ANIMATION);
        }
    }

    private void startAnimation() {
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
