/*
 * Static entry point that configures and starts the shared AudioManager, releases it, and sends
 * the bind command. connect sets debug off, a 2000 connect timeout, a 1000 send timeout and two
 * retries, and forwards connection events to an optional listener. disconnect and bind act on the
 * instance that AudioManager.getInstance returns.
 */
package com.calsalio.audio.skin;

import com.calsalio.audio.AudioManager;

import unnamed.Checks;
import unnamed.Command;
import unnamed.CommandCallback;
import unnamed.Connector;

public class AudioSkin {

    private AudioSkin() {
    }

    /**
     * 连接Audio设备
     */
    public static void connect(final AudioConnectListener listener) {
        /**
         * 初始化AudioSDK 进行一些基础连接配置
         */
        AudioManager.ConfigBuilder builder = new AudioManager.ConfigBuilder()
                .setDebug(false)
                .setConnectTimeout(2000)
                .setSendTimeout(1000)
                .setRetryCount(2)
                .setConnectListener(new Connector.ConnectListener() {
                    @Override
                    public void onConnected() {
                        // The listener may be null, as the no-argument connect passes, and events
                        // are then dropped.
                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                    @Override
                    public void onConnectFailed(Exception exception, int errCode) {
                        if (listener != null) {
                            listener.onConnectFailed(exception, errCode);
                        }
                    }
                });
        AudioManager.init(builder);
    }


    public static void connect() {
        connect(null);
    }

    public static void disconnect(){
        AudioManager.getInstance().release();
    }

    public static void bind(final AudioBindCallback callback) {
        // A null callback is rejected up front because every reply path below calls it without a
        // null check.
        Checks.checkNotNull(callback, "this bindCallback is null.");
        /**
         * 此处发送绑定命令
         */
        AudioManager.getInstance().sendCommand(new Command((short) 32).toBytes(), new CommandCallback() {
            @Override
            public void onResponse(byte[] bytes) {
                // A reply is accepted only if it has at least nine bytes and byte 1 equals 33, one
                // more than the bind command 32.
                if (bytes == null || bytes.length < 9 || bytes[1] != 33) {
                    callback.onFailure();
                } else {//绑定成功
                    // Byte 6 picks one of two fixed ids: 1 gives "1691" and 2 gives "2139"; any
                    // other value calls neither onSuccess nor onFailure.
                    if (bytes[6] == 1) {
                        callback.onSuccess(String.valueOf(1691));
                    }else if(bytes[6]==2){
                        callback.onSuccess(String.valueOf(2139));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Any error from sending or from the response reaches the caller as a bare
                // onFailure with no cause.
                callback.onFailure();
            }
        });
    }


}
