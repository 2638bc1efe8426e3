/*
 * Contract for a hybrid binding module. startSmartConfig prepares it with a product, a discovery
 * callback, a context and an optional extra object. setSsid and setPassword supply router
 * credentials, bindDevice binds, isFinished reports completion, and release frees resources.
 */
package com.calsalio.bind.logic.api.bind.modules.hybird;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;

public interface HybirdModuleFactory<T> extends BaseFactory {

    void release();

    void bindDevice(IBindStatusCallback<T> bindCallBack, T deviceProduct);

    boolean startSmartConfig(T product, IDeviceDiscover<T> discoverCallback, Context mContext, Object object) throws Exception;


    void setSsid(String ssid);

    void setPassword(String password);

    boolean isFinished();
}
