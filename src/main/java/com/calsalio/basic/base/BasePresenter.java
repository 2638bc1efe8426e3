/*
 * The activity fills these fields: setActivity first, then setVM.
 */
package com.calsalio.basic.base;

import android.support.v4.app.FragmentActivity;

/**
 * MVP中Presenter的基类：持有model、view和界面，mRxManage中的订阅在onDestroy时退订
 *
 * @param <E> model
 * @param <T> view
 */
public abstract class BasePresenter<E, T> {
    public FragmentActivity activity;
    public E mModel;
    public T mView;
    public RxManage mRxManage = new RxManage();

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setVM(T view, E model) {
        this.mView = view;
        this.mModel = model;
    }

    public void onStart() {
    }

    /**
     * A subclass that overrides this must call super, or its Rx subscriptions stay alive.
     */
    public void onDestroy() {
        mRxManage.clear();
    }
}
