/*
 * Holds one entry of the share dialog: its label, its icon and the click handler run when it is
 * tapped, with no checks on any value.
 */
package com.calsalio.share.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 分享弹框中的一项：名称、图标、点击事件
 */
public class CommonShareItemModel {

    private String mShareTitle;
    private Drawable mShareDrawable;
    /**
     * Nothing here sets a default, so a tap does nothing from this item until setOnClick is
     * called.
     */
    private View.OnClickListener onClick;

    public String getmShareTitle() {
        return mShareTitle;
    }

    public void setmShareTitle(String mShareTitle) {
        this.mShareTitle = mShareTitle;
    }

    public Drawable getmShareDrawable() {
        return mShareDrawable;
    }

    public void setmShareDrawable(Drawable mShareDrawable) {
        this.mShareDrawable = mShareDrawable;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }
}
