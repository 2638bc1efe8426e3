/*
 * Abstract listener for phone network changes during AP provisioning, with four callbacks and two
 * thresholds fixed at construction. The two triggered flags are plain state that the caller reads
 * and sets; nothing in this class changes or resets them.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.callback;

import android.content.Context;

/**
 * AP配网时手机网络切换的监听：连上设备热点、回到路由器、回不到互联网、连不上设备热点。
 * netTimeoutCount：回路由器后检测互联网失败多少次算超时；apCountTrigger：连接设备热点多少次后提示用户手动连接
 */
public abstract class NetWorkConnectListener {

    /**
     * Both thresholds are stored as given, with no check against zero or negative values.
     */
    private int netTimeoutCount;
    private int apCountTrigger;
    /**
     * Both flags start false on a new listener.
     */
    private boolean netTimeoutTriggered;
    private boolean apCountTriggered;

    public NetWorkConnectListener(int netTimeoutCount, int apCountTrigger) {
        this.netTimeoutCount = netTimeoutCount;
        this.apCountTrigger = apCountTrigger;
    }

    /**
     * 设备通过热点回复了配网指令
     */
    public abstract void onApConnected(Context context);

    /**
     * 已离开设备热点，回到路由器并能上网
     */
    public abstract void onApDisconnected(Context context);

    /**
     * 回到路由器后超时仍不能上网
     */
    public abstract void onApFailed(Context context);

    /**
     * 多次连接设备热点未成功，返回true表示已处理（如提示用户手动连接）
     */
    public abstract boolean onConnDeviceApTimeout(Context context, String apName);

    public int getNetTimeoutCount() {
        return netTimeoutCount;
    }

    public int getApCountTrigger() {
        return apCountTrigger;
    }

    public boolean isNetTimeoutTriggered() {
        return netTimeoutTriggered;
    }

    public void setNetTimeoutTriggered(boolean netTimeoutTriggered) {
        this.netTimeoutTriggered = netTimeoutTriggered;
    }

    public boolean isApCountTriggered() {
        return apCountTriggered;
    }

    public void setApCountTriggered(boolean apCountTriggered) {
        this.apCountTriggered = apCountTriggered;
    }
}
