/*
 * Covers a target view with one of three centred panels and switches between them: a loading
 * animation with text, an empty-data image with text, or an error image with text and a reset
 * button. The constructor reads texts, images, colours and text size from XML attributes.
 * initViews then fills in resource defaults and builds all three panels stacked in this
 * RelativeLayout, with loading shown first. The show methods choose the visible panel, hide or
 * reveal the target view, and start or stop the loading animation. Click handlers on the empty and
 * error panels call a named method on a given object by reflection.
 */
package com.calsalio.ui.sdk.avloading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.ui.sdk.R;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;

import java.lang.reflect.Method;

/**
 * 带有无网络，获取数据为空以及加载数据提示的显示view
 */

public class EmptyView extends RelativeLayout {
    /**
     * Frame animation taken from the loading image. isLoading reports its running state.
     */
    private AnimationDrawable loadingAnimation;
    private Drawable errImage, emptyImage;
    private String loadingText, emptyText, errText;
    private int textColor, backgroundColor;
    private float textSize;
    /**
     * Hidden by the show methods while a panel is up and shown again by showContent. If it stays
     * null, only this view is toggled.
     */
    private View targetView;
    private LinearLayout emptyLayout, errLayout, loadingLayout;
    private TextView errTextView, emptyTextView, loadingTextView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Texts and images left out of the XML come back null here, and initViews replaces them
        // with resource defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
        loadingText = a.getString(R.styleable.EmptyView_loadingText);
        emptyText = a.getString(R.styleable.EmptyView_emptyText);
        errText = a.getString(R.styleable.EmptyView_errText);
        emptyImage = a.getDrawable(R.styleable.EmptyView_emptyImg);
        errImage = a.getDrawable(R.styleable.EmptyView_errImg);
        // The size defaults to 42 px and goes through DensityUtil.px2sp, because
        // TextView.setTextSize(float) takes its value in sp.
        textSize = a.getDimension(R.styleable.EmptyView_textSize, 42);
        textSize = DensityUtil.px2sp(getContext(), textSize);
        backgroundColor = a.getColor(R.styleable.EmptyView_backgroundColor, 0x00000000);
        textColor = a.getColor(R.styleable.EmptyView_textColor, getResources().getColor(R.color.textcolor_99));
        // The TypedArray must be recycled once it has been read. initViews runs after this because
        // it needs the fields set above.
        a.recycle();
        initViews();
    }

    private void initViews() {
        if (errImage == null)
            errImage = ContextCompat.getDrawable(getContext(), R.mipmap.common_icon_err_img);
        if (emptyImage == null)
            emptyImage = ContextCompat.getDrawable(getContext(), R.mipmap.common_icon_empty_img);
        // TextUtils.isEmpty also treats an attribute set to an empty string as missing, so the
        // default is used.
        if (TextUtils.isEmpty(loadingText))
            loadingText = getContext().getString(R.string.cb_loading);
        if (TextUtils.isEmpty(errText))
            errText = getContext().getString(R.string.cb_network_err);
        if (TextUtils.isEmpty(emptyText))
            emptyText = getContext().getString(R.string.no_data);

        setBackgroundColor(backgroundColor);
        //loading
        loadingLayout = new LinearLayout(getContext());
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        ImageView loadingImg = new ImageView(getContext());
        loadingImg.setImageResource(R.drawable.icon_loading_animation);
        loadingImg.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 14));
        loadingImg.setBackgroundResource(0);
        loadingImg.setScaleType(ImageView.ScaleType.CENTER);
        loadingLayout.addView(loadingImg);
        // The cast works only if icon_loading_animation is a frame animation; any other drawable
        // throws ClassCastException here. The animation starts at once, so a new view reports
        // isLoading as true.
        loadingAnimation = (AnimationDrawable) loadingImg.getDrawable();
        loadingAnimation.start();
        loadingTextView = new TextView(getContext());
        loadingTextView.setText(loadingText);
        loadingTextView.setTextColor(textColor);
        loadingTextView.setTextSize(textSize);
        loadingTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textparams.gravity = Gravity.CENTER;
        textparams.topMargin = DensityUtil.dip2px(getContext(), 14);
        loadingLayout.addView(loadingTextView, textparams);

        // All three panels are centred in the same parent and overlap, so visibility alone decides
        // which one is seen.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingLayout, params1);

        //empty
        emptyLayout = new LinearLayout(getContext());
        // INVISIBLE rather than GONE keeps hidden panels in measurement, so they still count
        // toward this view's wrapped size.
        emptyLayout.setVisibility(View.INVISIBLE);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        ImageView emptyImg = new ImageView(getContext());
        emptyImg.setImageDrawable(emptyImage);
        emptyLayout.addView(emptyImg);
        emptyTextView = new TextView(getContext());
        emptyTextView.setText(emptyText);
        emptyTextView.setTextColor(textColor);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setTextSize(textSize);
        emptyLayout.addView(emptyTextView);
        // The params are read only after addView, which gives the child default LinearLayout
        // params; before that, getLayoutParams would return null.
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) emptyTextView.getLayoutParams();
        llParams.setMargins(0, DensityUtil.dip2px(getContext(), 14), 0, DensityUtil.dip2px(getContext(), 14));
        emptyTextView.setLayoutParams(llParams);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(emptyLayout, params2);

        //err
        errLayout = new LinearLayout(getContext());
        errLayout.setVisibility(View.INVISIBLE);
        errLayout.setGravity(Gravity.CENTER);
        errLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView errImg = new ImageView(getContext());
        errImg.setImageDrawable(errImage);
        errLayout.addView(errImg);
        errTextView = new TextView(getContext());
        errTextView.setText(errText);
        errTextView.setTextColor(textColor);
        errTextView.setTextSize(textSize);
        errTextView.setVisibility(View.VISIBLE);
        errTextView.setGravity(Gravity.CENTER);
        errLayout.addView(errTextView);
        LinearLayout.LayoutParams errParams = (LinearLayout.LayoutParams) errTextView.getLayoutParams();
        errParams.setMargins(0, DensityUtil.dip2px(getContext(), 14), 0, DensityUtil.dip2px(getContext(), 14));
        errTextView.setLayoutParams(errParams);

        //重置按钮
        TextView settingTextView = new TextView(getContext());
        settingTextView.setText(getContext().getString(R.string.cb_reset));
        settingTextView.setGravity(Gravity.CENTER);
        settingTextView.setTextColor(Color.parseColor("#ff8077"));
        settingTextView.setTextSize(DensityUtil.px2sp(getContext(), 48));
        settingTextView.setBackgroundResource(R.drawable.empty_err_btn_selector);
        RelativeLayout.LayoutParams err_set = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // An explicit 236 x 43 dp replaces the WRAP_CONTENT sizes. LinearLayout converts these
        // params to its own type and keeps width and height.
        err_set.width = DensityUtil.dip2px(getContext(), 236);
        err_set.height = DensityUtil.dip2px(getContext(), 43);
        errLayout.addView(settingTextView, err_set);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(errLayout, params3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * 显示loading的view
     */
    public void showLoading() {
        // Restarts the frame animation, which the other show methods stop, then hides the target
        // and shows only the loading panel.
        startAnimation();
        if (targetView != null) targetView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        errLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置loading的描述消息
     *
     * @param text
     */
    public void setLoadingMsg(String text) {
        // Null or empty text is ignored and the current message stays; setEmptyMsg and setErrMsg
        // follow the same rule.
        if (!TextUtils.isEmpty(text))
            loadingTextView.setText(text);
    }

    /**
     * 显示具体内容
     */
    public void showContent() {
        stopAnimation();
        // Hides the whole overlay and leaves the panel visibilities as they are; the next show
        // call resets them.
        setVisibility(View.GONE);
        if (targetView != null)
            targetView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示emtpy的view
     */
    public void showEmpty() {
        stopAnimation();
        if (targetView != null)
            targetView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        errLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置empty的描述消息
     *
     * @param text
     */
    public void setEmptyMsg(String text) {
        if (!TextUtils.isEmpty(text))
            emptyTextView.setText(text);
    }

    public void showError() {
        stopAnimation();
        if (targetView != null)
            targetView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        errLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * 设置err显示的描述消息
     *
     * @param text
     */
    public void setErrMsg(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Makes the error text visible again before setting it.
            errTextView.setVisibility(View.VISIBLE);
            errTextView.setText(text);
        }
    }

    /**
     * 点击事件
     *
     * @param target
     * @param methodName
     * @param params
     */
    public void setErrorClickListener(final Object target, final String methodName, final Object... params) {
        errLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameter types come from the runtime classes of params, and getDeclaredMethod
                // needs an exact match. A method declared with int, a superclass or an interface
                // type is not found, and the resulting exception is only printed. A null element
                // throws NullPointerException here, before the try block.
                Class[] paramTypes = new Class[params.length];
                for (int i = 0; i < paramTypes.length; i++)
                    paramTypes[i] = params[i].getClass();

                try {
                    // getDeclaredMethod searches only the target's own class and not inherited
                    // methods. setAccessible lets private methods be called as well.
                    Method method = target.getClass().getDeclaredMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    method.invoke(target, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击事件
     *
     * @param target
     * @param methodName
     * @param params
     */
    public void setEmptyClickListener(final Object target, final String methodName, final Object... params) {
        emptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same reflective lookup as setErrorClickListener, bound to the empty
                // panel. The params array captured here is passed unchanged on every click.
                Class[] paramTypes = new Class[params.length];
                for (int i = 0; i < paramTypes.length; i++)
                    paramTypes[i] = params[i].getClass();

                try {
                    Method method = target.getClass().getDeclaredMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    method.invoke(target, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startAnimation() {
        if (loadingAnimation != null) {
            if (!loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
        }
    }

    private void stopAnimation() {
        if (loadingAnimation != null) {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    /**
     * Reports the animation state, not which panel is showing. It is true from construction until
     * showContent, showEmpty or showError stops the animation.
     */
    public boolean isLoading() {
        return (loadingAnimation != null && loadingAnimation.isRunning());
    }


}
