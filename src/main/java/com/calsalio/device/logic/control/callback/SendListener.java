/*
 * cmd stays 0 until setCmd is called; subclasses implement both outcomes, and each receives the
 * command number and its payload.
 */
package com.calsalio.device.logic.control.callback;

/**
 * 蓝牙命令发送结果监听，按命令号与设备回复对应
 */
public abstract class SendListener {
    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public abstract void onSendSuccess(int cmd, Object data);

    public abstract void onSendFailed(int cmd, Object data, Throwable error);
}
