/*
 * Both constructors chain to the one that turns font padding off, so the setting applies whether
 * the view is built in code or inflated from XML.
 */
package com.calsalio.hisap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 去掉字体上下留白的 TextView
 */
public class NoPaddingTextView extends TextView {

    public NoPaddingTextView(Context context) {
        this(context, null);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
