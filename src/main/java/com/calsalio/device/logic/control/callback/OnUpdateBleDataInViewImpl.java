/*
 * Gives every hook of OnUpdateBleDataInView an empty body, so it can be created directly to
 * receive and ignore all updates, or subclassed to override only the hooks needed.
 */
package com.calsalio.device.logic.control.callback;

public class OnUpdateBleDataInViewImpl extends OnUpdateBleDataInView {

    @Override
    protected void onUpdateData(int cmd, byte[] data) {

    }

    @Override
    protected void onUpdateJson(int cmd, String json) {

    }

    @Override
    protected void onDeviceOffline() {

    }

    @Override
    protected void onDeviceReconnect() {

    }

    @Override
    protected void onDeviceOnline() {

    }

    @Override
    protected void onDeviceError(String error) {

    }

    @Override
    protected void onDeviceOk(String macc) {

    }

    @Override
    protected void onPowerChange(int power) {

    }
}
