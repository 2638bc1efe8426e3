/*
 * A LinearLayout that inflates an item layout with an icon and a label and adds it as its child.
 * It fills the icon, label, label color and background color from CommImageTextView attributes.
 * Each setter stores its value where it has a field and pushes it to the inner view when that view
 * exists. setLinearLayoutBg changes which layout setItemBgColor colors.
 */
package com.calsalio.hetloginuisdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.hetloginuisdk.R;

public class CommImageTextView extends LinearLayout {


    private ImageView iconView;
    private TextView textView;
    private Drawable topDrawable;
    private String itemName;
    /**
     * This default is always overwritten in initView, by the attribute or by common_text_color.
     */
    private int textColor = 0xFF8D8C8E;
    private int itemBgColor;
    private boolean visible;
    private LinearLayout bgLayout;

    public CommImageTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public CommImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CommImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setDrawTop(Drawable top) {
        this.topDrawable = top;
        if (iconView != null) {
            iconView.setImageDrawable(top);
        }
    }

    /**
     * Unlike the Drawable overload, this one leaves topDrawable unchanged.
     */
    public void setDrawTop(@DrawableRes int id) {
        if (iconView != null) {
            iconView.setImageResource(id);
        }
    }

    public void setStrDown(@StringRes int id) {
        if (textView != null) {
            textView.setText(id);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textView != null) {
            textView.setTextColor(this.textColor);
        }
    }

    public void setItemBgColor(int itemBgColor) {
        this.itemBgColor = itemBgColor;
        if (bgLayout != null) {
            // This colors the background view from the inflated layout, unless setLinearLayoutBg
            // has replaced it.
            bgLayout.setBackgroundColor(itemBgColor);
        }
    }


    /**
     * This only redirects later setItemBgColor calls; the new layout is not colored until the next
     * one.
     */
    public void setLinearLayoutBg(LinearLayout mlLayout) {
        this.bgLayout = mlLayout;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private void initView(Context context, AttributeSet attrs) {
        // With a null parent, the layout's root-level layout_ attributes are not applied. addView
        // then gives the child this LinearLayout's default layout params.
        View view = inflate(context, R.layout.widget_image_text, null);
        // From the one-argument constructor attrs is null, so every read below falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommImageTextView);

        iconView = (ImageView) view.findViewById(R.id.ivShareIcon);
        textView = (TextView) view.findViewById(R.id.tvShareText);
        bgLayout = (LinearLayout) view.findViewById(R.id.common_imagetextview_bg);
        topDrawable = a.getDrawable(R.styleable.CommImageTextView_comm_topImageSrc);
        itemName = a.getString(R.styleable.CommImageTextView_comm_itemName);
        textColor = a.getColor(R.styleable.CommImageTextView_comm_itemNameColor, ContextCompat.getColor(context, R.color.common_text_color));
        itemBgColor = a.getColor(R.styleable.CommImageTextView_comm_itemBgColor, ContextCompat.getColor(context, R.color.transparent));

        if (topDrawable != null) {
            iconView.setImageDrawable(topDrawable);
        }
        // The label color is set only together with a non-empty itemName; otherwise the color from
        // the layout XML stays, even though textColor holds the attribute value.
        if (!TextUtils.isEmpty(itemName)) {
            textView.setText(itemName);

            textView.setTextColor(textColor);
        }
        // Always applied, so with no attribute the background is set to the transparent color.
        bgLayout.setBackgroundColor(itemBgColor);
        //回收
        a.recycle();
        // The inflated item becomes this layout's child, added last, after all attribute values
        // have been applied.
        addView(view);
    }
}
