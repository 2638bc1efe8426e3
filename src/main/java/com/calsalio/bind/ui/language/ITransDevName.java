/*
 * Callback the host app supplies to turn a device-name string into display text.
 */
package com.calsalio.bind.ui.language;

/**
 * 设备名称
 */
public interface ITransDevName {
    public String translateDevName(String devname);
}
