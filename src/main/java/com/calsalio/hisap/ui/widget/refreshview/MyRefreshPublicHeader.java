/*
 * Factory that builds a new MyRefreshHeader on the given Activity each time the refresh list calls
 * getHeaderFooter.
 */
package com.calsalio.hisap.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.recyclerview.callback.RefreshLoadingListener;

public class MyRefreshPublicHeader implements RefreshLoadingListener<MyRefreshHeader> {

    public MyRefreshPublicHeader() {
    }

    @Override
    public MyRefreshHeader getHeaderFooter(Activity context) {
        return new MyRefreshHeader(context);
    }
}
