package com.calsalio.bind.logic.api.bind.callback;

/**
 * 扫描回调，扫描的模组把它当作IDeviceDiscover使用
 */
public interface OnScanCallBack<T> {
}
