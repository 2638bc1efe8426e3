package com.calsalio.audio.skin;

/**
 * 音频总体状态回调
 */
public interface AudioStatusListener {

    /**
    * 数据可用
    */
    void onDataAvailable();

    /**
     * 断开连接
     */
    void onDisconnected();

    /**
     * 状态错误
     *
     */
    void onStatusError();
}
