/*
 * Access-point module contract over T. startModule sets up discovery with a Context and an extra
 * untyped argument, connectDevice links to a chosen device, and release frees resources.
 */
package com.calsalio.bind.logic.api.bind.callback.type;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;

public interface ApModuleFactory<T> extends BaseFactory {
    boolean startModule(T deviceTemp, IDeviceDiscover<T> discoverCallback, Context context, Object t) throws Exception;

    void connectDevice(IBindStatusCallback<T> callback, T deviceTemp);

    void release();
}
