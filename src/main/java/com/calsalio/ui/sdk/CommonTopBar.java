package com.calsalio.ui.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用顶部导航栏: a back button at the left (with a red dot), the title in the middle, and a text
 * and an icon button at the right. It starts in navigate mode: back closes the activity that holds
 * the bar, no right buttons.
 */
public class CommonTopBar extends FrameLayout {

    private ImageView backView;
    private View redDotView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightImageView;

    public CommonTopBar(Context context) {
        this(context, null);
    }

    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_common_top_bar, this, true);
        backView = (ImageView) findViewById(R.id.ui_top_bar_back);
        redDotView = findViewById(R.id.ui_top_bar_red_dot);
        titleView = (TextView) findViewById(R.id.ui_top_bar_title);
        rightTextView = (TextView) findViewById(R.id.ui_top_bar_right_text);
        rightImageView = (ImageView) findViewById(R.id.ui_top_bar_right_image);
        if (getBackground() == null) {
            // a background given in the layout stays
            setBackgroundResource(R.color.ui_top_bar_background);
        }
        setUpNavigateMode();
    }

    /**
     * 导航模式: the default back icon, which finishes the activity; no right buttons.
     */
    public void setUpNavigateMode() {
        setLeftImage(R.drawable.ui_common_top_bar_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        rightTextView.setVisibility(GONE);
        rightImageView.setVisibility(GONE);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        rightTextView.setTextColor(color);
    }

    /**
     * @param color the bar's background colour
     */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    public void setLeftImage(int resId, OnClickListener listener) {
        backView.setImageResource(resId);
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener(listener);
    }

    /**
     * Replaces what the back button does.
     */
    public void setLeftClick(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void hideBackButton() {
        backView.setVisibility(GONE);
        redDotView.setVisibility(GONE);
    }

    public void setLeftRedDot(boolean show) {
        redDotView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightText(String text, OnClickListener listener) {
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setOnClickListener(listener);
    }

    public void setRightImage(int resId, OnClickListener listener) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
        rightImageView.setOnClickListener(listener);
    }

    /**
     * For a see-through status bar: the bar pads its top by the status bar's height so its content
     * stays below it.
     */
    public void setIsTint(boolean tint) {
        int top = 0;
        if (tint) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
