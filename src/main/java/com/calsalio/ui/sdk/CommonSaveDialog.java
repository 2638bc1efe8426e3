/*
 * Shows a short success or failure notice with an icon and a text line, then closes itself. show
 * posts a Runnable on a Handler created at first show, to run after duration milliseconds (2000 by
 * default). dismiss removes that Runnable, so closing early cancels the timer. setStatus picks the
 * icon, text and colour, using the message set beforehand or the built-in success or failure
 * string.
 */
package com.calsalio.ui.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonSaveDialog extends BaseDialog {
    private View contentView;
    private ImageView statusImage;
    private TextView statusText;
    private Context context;
    /**
     * Read by setStatus only when it runs, so call setMessage before setStatus; construction has
     * already applied Success with the default text.
     */
    private String message;
    /**
     * Created by the first show on the calling thread, which needs a Looper for new Handler() to
     * work.
     */
    private Handler handler;
    /**
     * Read on each show, so a change affects the next show but not a timer already posted.
     */
    private int duration;
    private final int defaultDuration = 2000;
    private Runnable dismissRunnable;
    /**
     * Loaded once at construction and reused by setStatus, so the tint setters act on these
     * instances.
     */
    private Drawable successIcon;
    private Drawable failureIcon;

    public CommonSaveDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public CommonSaveDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
    }

    private void initView(Context context) {
        this.context = context;
        duration = defaultDuration;
        contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_save, null);
        setContentView(contentView);

        statusImage = (ImageView) contentView.findViewById(R.id.status_img);
        statusText = (TextView) contentView.findViewById(R.id.status_text);
        successIcon = this.context.getResources().getDrawable(R.drawable.common_icon_save_success);
        failureIcon = this.context.getResources().getDrawable(R.drawable.common_icon_save_failure);
        setStatus(DialogStatus.Success);
    }


    public void setStatus(DialogStatus status) {
        if (status == DialogStatus.Success) {
            statusImage.setImageDrawable(successIcon);
            if (null == message || message.equals("")) {
                statusText.setText(context.getResources().getString(R.string.common_dialog_save_success));
            } else {
                statusText.setText(message);
            }
            statusText.setTextColor(context.getResources().getColor(R.color.color29));
        } else if (status == DialogStatus.Failure) {
            statusImage.setImageDrawable(failureIcon);
            if (null == message || message.equals("")) {
                statusText.setText(context.getResources().getString(R.string.common_dialog_save_failure));
            } else {
                statusText.setText(message);
            }
            statusText.setTextColor(context.getResources().getColor(R.color.color27));

        }
    }

    @Override
    public void show() {
        super.show();
        if (null == handler) {
            handler = new Handler();
        }

        if (null == dismissRunnable) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checks isShowing, so the timer does nothing if the dialog is no longer up.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            };
        }
        // Each show posts again; removeCallbacks in dismiss clears every pending post of this
        // Runnable.
        handler.postDelayed(dismissRunnable, duration);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // the handler only exists once the dialog has been shown
        if (null != handler) {
            handler.removeCallbacks(dismissRunnable);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDuration(int millis) {
        duration = millis;
    }

    /**
     * Drawable.setTint exists from API 21; the annotation silences the lint warning but adds no
     * runtime check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setSuccessTint(int color) {
        successIcon.setTint(color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setFailureTint(int color) {
        failureIcon.setTint(color);
    }

    public enum DialogStatus {
        /**
         * 成功
         */
        Success,

        /**
         * 失败
         */
        Failure
    }
}
