/*
 * Listener for one discovery run: its start, a module type found, batches of devices found,
 * errors, and its finish.
 */
package com.calsalio.bind.logic.api.bind.callback;

import com.calsalio.bind.logic.api.bind.bean.ModuleType;

public interface IDeviceDiscover<T> {

    void onStart();

    void onModuleFound(ModuleType moduleType);

    void onError(Throwable throwable);

    void onDevicesFound(T... devices);

    void onFinish();
}
