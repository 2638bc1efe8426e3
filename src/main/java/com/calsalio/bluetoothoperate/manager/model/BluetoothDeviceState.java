/*
 * Holds the connection setup for one device: the device, the required connect callback, an
 * optional status callback, retry count, timeout and a connection state flag. Device and callback
 * setters return this for chaining, while state, retry and timeout setters do not.
 */
package com.calsalio.bluetoothoperate.manager.model;

import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;

public class BluetoothDeviceState {

   private BaseBluetoothDevice device;

    public BluetoothDeviceState(BaseBluetoothDevice device) {
        this.device = device;
    }

    private IConnectCallback connectCallback;

    public IConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public BluetoothDeviceState setConnectCallback(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        return this;
    }

    private IConnectStatusCallback statusCallback;

    public IConnectStatusCallback getStatusCallback() {
        return statusCallback;
    }

    public BluetoothDeviceState setStatusCallback(IConnectStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        return this;
    }

    public BaseBluetoothDevice getDevice() {
        return device;
    }

    public BluetoothDeviceState setDevice(BaseBluetoothDevice device) {
        this.device = device;
        return this;
    }


    /**
     * Starts as DISCONNECT; disconnectAll sets it back to DISCONNECT and uses it to fire each
     * callback only once.
     */
    private State state = State.DISCONNECT;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Passed to the device's setMaxRetry when the manager connects.
     */
    private int connectRetry = 0;

    public int getConnectRetry() {
        return connectRetry;
    }

    public void setConnectRetry(int connectRetry) {
        this.connectRetry = connectRetry;
    }

    /**
     * 0 leaves the manager to use its default of 20 * 1000.
     */
    private int timeout=0;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The status callback is not checked, so it may be null; the manager calls this before
     * registering the state.
     */
    public void validate (){
        if (device == null || connectCallback == null) {
            throw new NullPointerException("base bluetooth device or callback can`t be null");
        }
    }
}
