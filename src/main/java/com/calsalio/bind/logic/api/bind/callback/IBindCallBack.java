/*
 * Bind outcome: the bound device with an int, or the failure's Throwable.
 */
package com.calsalio.bind.logic.api.bind.callback;

import com.calsalio.basic.model.DeviceBean;

/**
 * 绑定结果回调
 */
public interface IBindCallBack {

    void onSucess(DeviceBean deviceBean, int i);

    void onFaild(Throwable throwable);
}
