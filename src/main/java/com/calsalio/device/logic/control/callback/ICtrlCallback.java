/*
 * Three outcomes of one control send; a send failure and a packing failure arrive through separate
 * methods.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 控制命令发送结果回调
 */
public interface ICtrlCallback {
    void onSucess();

    void onFailed(Throwable throwable);

    /**
     * 数据按协议打包失败
     */
    void onProtocolError(Throwable throwable);
}
