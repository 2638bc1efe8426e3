/*
 * Module contract over T whose startModule takes a device, a discovery callback and a Context but
 * no extra argument. Unlike ApModuleFactory, it declares no release method.
 */
package com.calsalio.bind.logic.api.bind.callback.type;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;

public interface BleModuleFactory<T> extends BaseFactory {
    boolean startModule(T deviceTemp, IDeviceDiscover<T> discoverCallback, Context context) throws Exception;

    void connectDevice(IBindStatusCallback<T> callback, T deviceTemp);

}
