/*
 * Three pairing modes; their ordinals 0, 1 and 2 carry meaning, so the order must not change.
 */
package com.calsalio.bind.logic.constant;

/**
 * 配网方式。序号与产品的bindType同值：BLE为2（蓝牙绑定）
 */
public enum BindMode {
    NORMAL, QRCODE, BLE
}
