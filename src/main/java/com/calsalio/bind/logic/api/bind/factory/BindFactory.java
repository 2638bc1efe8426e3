/*
 * Abstract bind strategy that returns RxJava Observables for scanning and binding devices of type
 * T, with stop and release to end the work.
 */
package com.calsalio.bind.logic.api.bind.factory;

import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.Observable;

public abstract class BindFactory<T> {
    /**
     * Target product; UdpBindFactory filters discovered devices against its type ids and clones it
     * for each match.
     */
    protected DeviceProductBean product;

    public abstract Observable<T> scan(BindBean<T> data, OnScanCallBack<T> callBack);

    public abstract Observable<T> bind(T data, OnBindCallBack<T> callback);

    public abstract void release();
    public abstract void stop();

}
