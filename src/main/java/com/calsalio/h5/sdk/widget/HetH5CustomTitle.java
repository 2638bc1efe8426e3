/*
 * Title bar for H5 control pages, built in code. It has a back button on the left, a centred title
 * and an icon button on the right, and its colours and icons can be changed at runtime.
 */
package com.calsalio.h5.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * H5控制页标题栏：左边返回按钮、中间标题、右边更多按钮
 */
public class HetH5CustomTitle extends FrameLayout {
    private final FrameLayout content;
    private final TextView leftView;
    private final TextView titleView;
    private final ImageView rightView;

    public HetH5CustomTitle(Context context) {
        super(context);
        // The bar is 50 dp tall, converted to pixels: for example, density 3.0 gives 150 px.
        int size = (int) (50 * context.getResources().getDisplayMetrics().density);
        content = new FrameLayout(context);
        // Children sit in an inner frame of fixed height, while the outer frame carries the
        // background.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        // The back button takes the full bar height, so the whole strip can be tapped.
        content.addView(leftView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.LEFT));
        titleView = new TextView(context);
        titleView.setTextSize(17);
        // white title and icons on the top bar's blue until the page sets its own colours
        titleView.setTextColor(Color.WHITE);
        // Opaque blue (alpha FF), set on the outer frame.
        setBackgroundColor(0xFF3F8FE8);
        content.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightView = new ImageView(context);
        rightView.setScaleType(ImageView.ScaleType.CENTER);
        // The right button is a square as wide as the bar is tall, with the icon centred in it.
        content.addView(rightView, new LayoutParams(size, size, Gravity.RIGHT));
    }

    public void setLeftButton(String text, int iconRes, OnClickListener listener) {
        leftView.setText(text);
        // iconRes 0 shows no icon, so a text-only back button is possible.
        leftView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        leftView.setOnClickListener(listener);
    }

    public void setRightButton(int iconRes, OnClickListener listener) {
        rightView.setImageResource(iconRes);
        rightView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBackgroundContentColor(int color) {
        setBackgroundColor(color);
    }

    public void setBackAndMoreIcon(int backRes, int moreRes) {
        // Only the images change; the click listeners set earlier stay in place.
        leftView.setCompoundDrawablesWithIntrinsicBounds(backRes, 0, 0, 0);
        rightView.setImageResource(moreRes);
    }

    /**
     * 右边更多按钮：1显示，0隐藏
     */
    public void setShowRight(int showRight) {
        // Only 1 shows the button; any other value hides it.
        rightView.setVisibility(showRight == 1 ? View.VISIBLE : View.GONE);
    }
}
