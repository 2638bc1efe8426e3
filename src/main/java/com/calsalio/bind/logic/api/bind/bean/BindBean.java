/*
 * Generic holder that pairs a data value of type T with an Android Activity. The no-argument
 * constructor leaves both null until the setters fill them.
 */
package com.calsalio.bind.logic.api.bind.bean;

import android.app.Activity;

public class BindBean<T> {
    private T data;

    private Activity activity;


    public BindBean() {
    }

    public BindBean(Activity activity, T data) {
        this.activity = activity;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
