/*
 * Two separate callbacks, one per protocol kind, each carrying that protocol's json.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 协议拉取完成后回调config和run的协议json
 */
public interface IDevProtocolComplete {
    void onDevConfigProtocolComplete(String configJson);

    void onDevRunProtocolComplete(String runJson);
}
