/*
 * Loading indicator contract; HetProgressDlg implements it, using a ProgressDialog as the returned
 * handle.
 */
package com.calsalio.basic.data.http.okhttp.listener;

import android.app.Activity;

/**
 * 请求时显示、结束时隐藏加载框
 *
 * @param <T> showLoading返回的加载框，hideLoading时交回
 */
public interface NetworkLoadingListener<T> {
    T showLoading(Activity activity, String tip);

    void hideLoading(T loading);
}
