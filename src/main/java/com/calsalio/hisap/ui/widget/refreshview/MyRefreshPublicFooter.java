/*
 * Factory that builds a new MyRefreshFooter on the given Activity each time the refresh list calls
 * getHeaderFooter.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.recyclerview.callback.RefreshLoadingListener;

public class MyRefreshPublicFooter implements RefreshLoadingListener<MyRefreshFooter> {

    public MyRefreshPublicFooter() {
    }

    @Override
    public MyRefreshFooter getHeaderFooter(Activity context) {
        return new MyRefreshFooter(context);
    }
}
