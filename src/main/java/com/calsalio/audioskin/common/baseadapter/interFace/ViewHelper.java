package com.calsalio.audioskin.common.baseadapter.interFace;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;

import com.calsalio.audioskin.common.baseadapter.absListView.BaseViewHolder;

public interface ViewHelper<VH> {
    /**
     * The nested interface declares its own VH bounded by BaseViewHolder, so the outer VH
     * parameter does not reach it. Every setter returns the holder, so calls can be chained.
     */
    public static interface AbsListView<VH extends BaseViewHolder> {

        VH setTagValue(int viewId, int key, Object tag);

        VH setIntValue(int viewId, int value, int flag);

        VH setFloatValue(int viewId, float value, int flag);

        /**
         * 将绑定文字到指定id的TextView上。
         *
         * @param viewId viewId
         * @param value  绑定的字符串
         * @return VH
         */
        VH setText(int viewId, String value);

        /**
         * Takes a float rather than a String; turning it into text is left to the implementing
         * holder.
         */
        VH setFloatText(int viewId, float value);

        /**
         * 绑定图片资源id到LayoutView上
         *
         * @param viewId view id
         * @param resId  图片资源id
         * @return VH
         */
        VH setImageResource(int viewId, int resId);

        /**
         * 绑定一个bitmap到LayoutView上。
         *
         * @param viewId view id
         * @param bitmap Bitmap
         * @return VH
         */
        VH setImageBitmap(int viewId, Bitmap bitmap);

        /**
         * 显示或隐藏layoutView。
         *
         * @param viewId     view id
         * @param visibility 可见性：Visibility.VISIBLE,Visibility.INVISIBLE 或 Visibility.GONE
         * @return VH
         */
        VH setVisibility(int viewId, int visibility);

        /**
         * 绑定提示文字到LayoutView上
         *
         * @param viewId view id
         * @param hint   提示文字
         * @return VH
         */
        VH setHint(int viewId, String hint);

        VH setFloatHint(int viewId, float hint);

        /**
         * 设置layoutView是否可用
         *
         * @param viewId    view id
         * @param isEnabled 是否可用
         * @return VH
         */
        VH setEnabledClick(int viewId, boolean isEnabled);

        VH setGone(int viewId);

        VH setPadding(int viewId, int padding);

        VH setMargin(int viewId, int padding);

        VH setSize(int viewId, int padding);

        VH setMaxValue(int viewId, int padding);

        VH setMinValue(int viewId, int padding);

        VH setGravity(int viewId, int padding);

        /**
         * 设置LayoutView是否选中。CheckView和RadioButton默认对应互斥
         *
         * @param viewId    view id
         * @param isChecked 是否选中
         * @return VH
         */
        VH setChecked(int viewId, boolean isChecked);

        /**
         * Applies one typeface to every listed view id. The typeface comes first because a varargs
         * parameter must be last.
         */
        VH setFontStyles(Typeface typeface, int... viewIdList);

        VH setObject(int viewId, Object o);

        VH setAdapter(int viewId, Adapter adapter);

        VH setRecyclerAdapter(int viewId, RecyclerView.Adapter adapter);

        VH setImageDrawable(int viewId, Drawable drawable);

        VH setTypeface(int viewId, Typeface typeface);
    }
}
