/*
 * The location arrives later through ILocationCallback, not as a return value.
 */
package com.calsalio.h5.sdk.callback;

/**
 * 由APP提供给H5的定位
 */
public interface IUserLocationInterface {
    void onUserLocation(String type, boolean altitude, ILocationCallback callback);
}
