/*
 * Contract for a BLE Wi-Fi bind module: prepare takes the product, discover callback, context and
 * router info and may throw, and bindDevice binds a product and reports through the status
 * callback.
 */
package com.calsalio.bind.logic.api.bind.modules.ble_wifi;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.bean.SSidInfoBean;

public interface BleWiFiModuleFactory<T> extends BaseFactory {
    boolean prepare(T product, IDeviceDiscover<T> discover, final Context context, SSidInfoBean sSidInfoBean) throws Exception;

    void bindDevice(final IBindStatusCallback<T> callback, T productBean);
}
