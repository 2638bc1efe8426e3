package com.calsalio.udp.core.keepalive;

/**
 * Told when a device starts or stops answering on the LAN.
 */
public interface OnDeviceOnlineListener {

    void onDeviceOnline(boolean online, String macAddr);
}
