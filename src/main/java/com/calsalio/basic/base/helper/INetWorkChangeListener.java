/*
 * Told the new host after a network host change.
 */
package com.calsalio.basic.base.helper;

/**
 * 切换域名的结果
 */
public interface INetWorkChangeListener {
    void onNetWorkChange(String host);
}
