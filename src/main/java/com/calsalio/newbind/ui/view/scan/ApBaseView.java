/*
 * Abstract base for the AP setup views. Its constructor inflates getLayoutId() and calls
 * initViews, and getView returns the inflated root.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 类描述：ap配置的一些视图样式
 */

public abstract class ApBaseView {
    protected Activity activity;
    protected View rootView;

    public ApBaseView(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // initViews runs inside this constructor, before subclass field initializers run.
        initViews(activity);
    }

    public View getView() {
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initViews(Context c);
}
