/*
 * Carries one packet between the device side and ProtocolManager. Device type, subtype, data
 * version and command select the protocol; json is read by encode and calcUpdateFlag, and body is
 * read by decode. Each conversion returns its result instead of filling the other field.
 */
package com.calsalio.xml.protocol.model;

/**
 * 一包设备数据：设备信息、命令字，以及 JSON 或数据体字节（按协议互转）
 */
public class PacketDataBean {
    private String deviceMac;
    /**
     * These fields are signed; ProtocolManager masks them, so a command of 0x8001 stored as -32767
     * still matches a protocol with command "8001". A command of 0 asks for a lookup by type.
     */
    private short deviceType;
    private byte deviceSubType;
    private int dataVersion;
    private short command;
    private String json;
    private byte[] body;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(byte deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
