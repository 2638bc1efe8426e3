/*
 * For each page ConvenientBanner calls createView first, then UpdateUI once with that page's index
 * and data item, before adding the view.
 */
package com.calsalio.hisap.ui.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播页：createView 建页面视图，UpdateUI 把第 position 项数据放上去
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
