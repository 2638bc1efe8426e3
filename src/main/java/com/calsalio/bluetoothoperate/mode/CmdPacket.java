/*
 * Plain holder that groups a CmdInfo with a timeout, an Android Message, a written-data object, a
 * Pipe and a callback, with no logic of its own. The constructor taking a CmdInfo leaves the
 * callback, timeout and other fields unset, and the data object is stored by reference, unlike the
 * byte array in CmdInfo.
 */
package com.calsalio.bluetoothoperate.mode;

import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothoperate.pipe.Pipe;

public class CmdPacket {

    private int timeout;
    private Message message;
    /**
     * 写入的数据
     */
    private Object data;

    //管道
    private Pipe pipe;

    //指令信息
    private CmdInfo cmdInfo;

    private IBleCallback callback;

    public CmdPacket() {
    }

    public CmdPacket(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public CmdInfo getCmdInfo() {
        return cmdInfo;
    }

    public void setCmdInfo(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
    }

    public IBleCallback getCallback() {
        return callback;
    }

    public void setCallback(IBleCallback callback) {
        this.callback = callback;
    }
}
