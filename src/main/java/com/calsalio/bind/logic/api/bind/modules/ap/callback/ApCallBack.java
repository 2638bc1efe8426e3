/*
 * Callbacks for AP provisioning: progress messages, a found device, completion, and failure with a
 * message text.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.callback;

import com.calsalio.bind.logic.api.bind.modules.ap.msg.MessgeModel;

/**
 * AP配网过程的回调：过程消息、发现设备、配网完成、失败
 */
public interface ApCallBack<T> {

    void onMessage(MessgeModel msg);

    void onDeviceFound(T device);

    void onComplete();

    void onFailed(String errorMsg);
}
