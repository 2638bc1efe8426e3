package com.calsalio.ui.sdk;

import android.app.Activity;

/**
 * A loading dialog that the app hands to CommonCusLoadingManager; the modules show it through the
 * manager and give the same object back to hide it.
 *
 * @param <T> the dialog type the implementation shows
 */
public interface CommonLoadingListener<T> {

    T showLoading(Activity activity, String msg);

    void hideLoading(T loading);
}
