/*
 * The two firmware kinds an update can target: MCU firmware, or any other firmware.
 */
package com.calsalio.hetbleotasdk.model;

/**
 * 固件类型：MCU固件，其它（蓝牙模组）固件
 */
public enum OtaType {
    MCU,
    OTHER
}
