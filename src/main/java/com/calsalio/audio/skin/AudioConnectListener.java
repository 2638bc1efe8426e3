package com.calsalio.audio.skin;

/**
 * AudioSkin.connect forwards the Connector exception and error code unchanged.
 */
public interface AudioConnectListener {

    void onConnected();

    /**
     * 连接失败
     *
     * @param error 错误码
     */
    void onConnectFailed(Exception e, int error);

}
