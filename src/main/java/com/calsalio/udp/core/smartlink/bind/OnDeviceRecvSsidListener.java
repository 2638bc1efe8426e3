package com.calsalio.udp.core.smartlink.bind;

/**
 * Told when a device confirms that it got the network config sent to it.
 */
public interface OnDeviceRecvSsidListener<T> {

    void onDeviceRecvSsid(T device);
}
