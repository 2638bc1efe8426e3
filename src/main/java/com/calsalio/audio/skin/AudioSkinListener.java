package com.calsalio.audio.skin;

/**
 * 音频状态回调
 */
public interface AudioSkinListener {
    /**
     * 设置命令发送成功
     */
    void onSetSuccess();

    /**
     * 音频采集OK，开始轻触屏幕
     */
    void onStarted();

    /**
     * 接收到音频值回调
     *
     * @param value1 第一个音频值
     * @param value2 第二个音频值
     */
    void onAudioValue(float value1, float value2);

    /**
     * data err
     */
    void onError();

}
