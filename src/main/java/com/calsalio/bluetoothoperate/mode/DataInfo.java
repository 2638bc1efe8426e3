/*
 * Holds a byte array with a type and a countdown counter. setBytes and getBytes copy the array so
 * callers never share it.
 */
package com.calsalio.bluetoothoperate.mode;

import java.util.Arrays;

public class DataInfo {

    public enum DataType {
        //发送需要响应
        SEND,
        //收数据
        RECEIVE,
        //发数据并回读数据
        FEEDBACK,
    }

    private byte[] bytes;
    private int count;
    private DataType dataType;

    /**
     * Throws NullPointerException if setBytes was never called, unlike CmdInfo.getData, which
     * returns null.
     */
    public byte[] getBytes() {
        return bytes.clone();
    }

    public DataInfo setBytes(byte[] bytes) {
        this.bytes = bytes.clone();
        return this;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataInfo setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * Stops at zero: a count of 1 becomes 0 and stays 0 on later calls.
     */
    public void decrementCount() {
        if (count > 0) {
            --count;
        }
    }

    @Override
    public String toString() {
        return "DataInfo{" +
                "data=" + Arrays.toString(bytes) +
                ", dataType=" + dataType +
                '}';
    }
}
