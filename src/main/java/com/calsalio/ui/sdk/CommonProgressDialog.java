/*
 * Shows a non-cancelable progress dialog with an animated image and a message line. The image's
 * drawable is cast to AnimationDrawable at init, and again after showWithMessageAndImage swaps the
 * image. show starts that animation before the window appears and dismiss stops it before closing.
 * Empty messages fall back to the cb_loading string.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Desc : 标准加载的进度的弹窗
 */
public class CommonProgressDialog extends BaseDialog {

    private TextView messageView;
    private View contentView;
    private AnimationDrawable animation;
    private ImageView loadingImage;
    private Context context;

    public CommonProgressDialog(Context context) {
        this(context, R.style.HetUi_DialogFadeIn);

    }

    /**
     * @param context
     * @param resID   style 资源
     */
    public CommonProgressDialog(Context context, int resID) {
        super(context, resID);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(this.context).inflate(R.layout.commonprogress_loading_view, null);
        contentView = layout.findViewById(R.id.contentView);
        loadingImage = (ImageView) layout.findViewById(R.id.loading_animation);
        // The layout's image must hold an AnimationDrawable, or this cast throws during
        // construction.
        animation = (AnimationDrawable) loadingImage.getDrawable();

        messageView = (TextView) layout.findViewById(R.id.process_loading_view_text);
        setContentView(layout);
        setCancelable(false);
    }

    @Override
    public void show() {
        startAnimation();
        super.show();
    }

    public void showWithMessage(String message) {
        messageView.setText(TextUtils.isEmpty(message) ? context.getResources().getString(R.string.cb_loading) : message);
        show();
    }

    public void showWithMessageAndImage(String message, int resID) {
        messageView.setText(TextUtils.isEmpty(message) ? context.getResources().getString(R.string.cb_loading) : message);
        loadingImage.setImageResource(resID);
        // A drawable that is not an AnimationDrawable makes the cast throw; the exception is
        // printed and the field keeps its previous drawable.
        try {
            animation = (AnimationDrawable) loadingImage.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        show();
    }

    @Override
    public void dismiss() {
        stopAnimation();
        super.dismiss();
    }

    public void setContentBackgroundResource(int resID) {
        contentView.setBackgroundResource(resID);
    }

    public void setMessageTextColor(int color) {
        messageView.setTextColor(color);
    }


    private void startAnimation() {
        // Checked against null and the running state, so repeated show or dismiss calls neither
        // restart nor re-stop the animation.
        if (null != animation && !animation.isRunning()) {
            animation.start();
        }
    }

    private void stopAnimation() {
        if (null != animation && animation.isRunning()) {
            animation.stop();
        }
    }
}
