/*
 * Reports whether switching to the given host succeeded or failed.
 */
package com.calsalio.basic.base.helper;

/**
 * 切换域名的结果
 */
public interface INetWorkChangeCallback {
    void onSuccess(String host);

    void onFailed(String host);
}
