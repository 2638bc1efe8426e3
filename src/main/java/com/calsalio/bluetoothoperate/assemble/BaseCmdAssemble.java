package com.calsalio.bluetoothoperate.assemble;

/**
 * Data and check byte shared by the frame assemblers.
 */
public abstract class BaseCmdAssemble {
    /**
     * 数据
     */
    protected byte[] data;

    /**
     * 校验
     */
    protected byte crc;

    public void setData(byte[] data) {
        this.data = data;
    }
}
