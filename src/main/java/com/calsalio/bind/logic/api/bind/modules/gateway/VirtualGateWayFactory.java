/*
 * Binding factory contract that adds one operation: bindDevice takes a product of type T and a
 * callback to notify.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;

public interface VirtualGateWayFactory<T> extends BaseFactory {

    void bindDevice(T product, OnBindCallBack bindCallBack);
}
