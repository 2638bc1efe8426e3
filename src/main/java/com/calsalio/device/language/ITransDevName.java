/*
 * Turns a raw device name into the name shown to the user.
 */
package com.calsalio.device.language;

/**
 * 设备名称翻译
 */
public interface ITransDevName {
    String onTransName(String devName);
}
