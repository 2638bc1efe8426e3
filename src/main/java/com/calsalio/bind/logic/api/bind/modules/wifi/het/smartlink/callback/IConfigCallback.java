/*
 * Listener for text messages from the smartlink sender, such as the send-failure message from
 * EasyLinkCore_v2.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.callback;

/**
 * smartlink发包过程的消息回调
 */
public interface IConfigCallback {

    void onMessage(String message);
}
