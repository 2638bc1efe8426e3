/*
 * Describes one command to or from a device: target address, callback, command code, data type,
 * payload bytes, timeout, send count and a busy flag. The manager checks it with validateBasic or
 * validateCmd before use, and copy makes a shallow copy.
 */
package com.calsalio.bluetoothoperate.mode;

import com.calsalio.bluetoothbase.callback.IBleCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cloneable lets copy call Object.clone, which copies field references, so a copy shares the
 * callback, extra, tag and busy flag with its source.
 */
public class CmdInfo implements Cloneable {

    public enum DataType {
        //发送需要响应
        SEND,
        //发送不需要响应
        SEND_WITHOUT_RESPONSE,
        //收数据
        RECEIVE,
        //发数据并回读数据
        FEEDBACK,
    }

    /**
     * 其他对象赋值
     */
    private Object extra;
    private Object tag;
    private IBleCallback callback;

    private String macAddress;
    /**
     * Set to the creation time unless overwritten.
     */
    private long timestamp = System.currentTimeMillis();
    private int sendCount = 0;
    private int timeout;
    /**
     * 忙状态标志 true--》忙 false-》闲
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * 命令指令
     */
    private int cmd = 0;
    /**
     * 数据类型
     */
    private DataType dataType;
    /**
     * 数据字节数据
     */
    private byte[] data;

    public CmdInfo() {

    }

    public CmdInfo(IBleCallback callback) {
        this.callback = callback;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public IBleCallback getCallback() {
        return callback;
    }

    public void setCallback(IBleCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the same AtomicBoolean as getBusyFlag, not a copy.
     */
    public AtomicBoolean getBusyState() {
        return busy;
    }

    /**
     * Changes the shared flag object, so copies made by copy see the change too.
     */
    public void setBusy(boolean busyValue) {
        busy.set(busyValue);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public CmdInfo setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public CmdInfo copy() {
        CmdInfo cmdInfo = null;
        try {
            cmdInfo = (CmdInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable; if it were, copy would return
            // null.
            e.printStackTrace();
        }
        return cmdInfo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so a subclass that overrides copy also changes clone.
        return copy();
    }

    public Object getTag() {
        return tag;
    }

    public CmdInfo setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getExtra() {
        return extra;
    }

    public CmdInfo setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public AtomicBoolean getBusyFlag() {
        return busy;
    }

    /**
     * Replaces the flag object, so this instance no longer shares busy state with earlier copies.
     */
    public void setBusyFlag(AtomicBoolean busyFlag) {
        this.busy = busyFlag;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getCmd() {
        return cmd;
    }


    public CmdInfo setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    public byte[] getData() {
        // Returns a fresh array each time, and null while no data is set.
        return data == null ? null : data.clone();
    }

    public void setData(byte[] data) {
        // Stores its own copy of the array; passing null throws NullPointerException.
        this.data = data.clone();
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A cmd of 0 passes here; only validateCmd treats 0 as unassigned.
     */
    public void validateBasic() {
        if (macAddress == null) {
            throw new NullPointerException("mac address in CmdInfo can`t be null!");
        }
        if (callback == null) {
            throw new NullPointerException("callback in CmdInfo can`t be null!");
        }
    }

    public void validateCmd() {
        if (macAddress == null) {
            throw new NullPointerException("mac address in CmdInfo can`t be null!");
        }
        // Throws NullPointerException for an unassigned code even though an int cannot be null.
        if (cmd == 0) {
            throw new NullPointerException("cmd in CmdInfo should be assigned!");
        }
        if (callback == null) {
            throw new NullPointerException("callback in CmdInfo can`t be null!");
        }
    }
}
