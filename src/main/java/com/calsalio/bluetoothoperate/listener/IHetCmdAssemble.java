package com.calsalio.bluetoothoperate.listener;

/**
 * Builds one command frame from its fields.
 */
public interface IHetCmdAssemble {
    void setDataLength(byte[] dataLength);

    void setProtocolVersion(byte protocolVersion);

    void setCommandFlag(byte[] commandFlag);

    void setData(byte[] data);

    byte[] assembleCommand();
}
