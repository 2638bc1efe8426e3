/*
 * Singleton that repeats the v2 transmitter in timed cycles on a single-thread executor. Each
 * cycle transmits, waits Config.sendIntervalSeconds, stops, pauses Config.pauseSeconds, then
 * resets the send count and reports through the callback, until stop clears running. The v3 core
 * only receives the length-offset setting and the stop call.
 */
package com.calsalio.smartlink;

import com.calsalio.smartlink.callback.IConfigCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasyLinkCore {
    private static EasyLinkCore_v2 v2Core;
    private static EasyLinkCore_v3 v3Core;
    private static EasyLinkCore instance;
    private IConfigCallback configCallback;
    /**
     * Volatile so the loop on the executor thread sees the false written by stop.
     */
    volatile boolean running = true;
    ExecutorService executor = Executors.newSingleThreadExecutor();

    // 私有化构造函数不允许其他类创建对象
    private EasyLinkCore() {
        try {
            v2Core = EasyLinkCore_v2.getInstance();
            v3Core = EasyLinkCore_v3.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置回调接口
    public void setConfigCallback(IConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    // 获得实例
    public static EasyLinkCore getInstance() {
        if (instance == null) {
            instance = new EasyLinkCore();
        }
        return instance;
    }

    public void setLengthOffset(boolean enable) {
        v3Core.setOffsetEnabled(enable);
    }

    // 开始发送
    public void startTransmit(final byte[] SSID, final byte[] password, final byte[] reserved) {
        // A fresh executor is made on each start, because one shut down by stop rejects new tasks.
        executor = Executors.newSingleThreadExecutor();
        this.running = true;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        v2Core.transmit(SSID,password,reserved,configCallback);
                        try {
                            Thread.sleep(Config.sendIntervalSeconds*1000);
                            v2Core.stop();
                            Thread.sleep(Config.pauseSeconds*1000);
                            if (configCallback!=null){
                               // sendCount is reset only when a callback is set.
                               v2Core.sendCount=0;
                               configCallback.onMessage("stop a cycle and sleep 10 seconds");
                           }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 停止发送
    public void stop() {
        // shutdown does not interrupt the task, so the loop ends only after the current cycle's
        // sleeps finish.
        running = false;
        executor.shutdown();
        v2Core.stop();
        v3Core.stop();
    }
}
