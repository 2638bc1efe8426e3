package com.calsalio.udp.core.smartlink.bind;

/**
 * Told of each device that answers the discovery broadcast.
 */
public interface OnDeviceDiscoverListener<T> {

    void onDeviceDiscovered(T device);
}
