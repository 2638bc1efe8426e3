package com.calsalio.recyclerview.callback;

import android.app.Activity;

/**
 * Makes the app's own refresh header or load-more footer for a screen.
 */
public interface RefreshLoadingListener<T> {

    T getHeaderFooter(Activity context);
}
