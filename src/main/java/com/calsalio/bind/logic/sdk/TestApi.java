/*
 * Holds three settable callbacks and forwards values to them. Each emit method passes its argument
 * to the matching callback, and does nothing while that callback is unset.
 */
package com.calsalio.bind.logic.sdk;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.functions.Action1;

public class TestApi {


    Action1<Object> resultCallback;
    Action1<Object> errorCallback;
    Action1<DeviceProductBean[]> productsCallback;

    public void emitResult(Object o){
        if(resultCallback != null){
            resultCallback.call(o);
        }
    }

    public void emitError(Object e){
        if(errorCallback != null){
            errorCallback.call(e);
        }
    }

    /**
     * The varargs arrive as one array; calling with no arguments passes an empty array.
     */
    public void emitProducts(DeviceProductBean... p){
        if(productsCallback != null){
            productsCallback.call(p);
        }


    }

    public void setResultCallback(Action1<Object> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setErrorCallback(Action1<Object> errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setProductsCallback(Action1<DeviceProductBean[]> productsCallback) {
        this.productsCallback = productsCallback;
    }

}
