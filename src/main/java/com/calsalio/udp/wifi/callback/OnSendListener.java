package com.calsalio.udp.wifi.callback;

/**
 * Result of sending data to a device over the LAN.
 */
public interface OnSendListener {

    /**
     * The packet went out; command is the frame command, data what was sent.
     */
    void onSendSuccess(int command, Object data);

    void onSendFailed(int command, Object data, Throwable e);
}
