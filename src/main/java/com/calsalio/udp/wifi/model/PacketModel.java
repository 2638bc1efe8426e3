/*
 * A mutable holder with no logic of its own. PacketUtils.decode fills it from a received frame,
 * while senders set only the fields encode reads: version, command, MAC, type, subtype, sequence
 * id, user key and body.
 */
package com.calsalio.udp.wifi.model;

/**
 * One UDP packet: the frame fields, the encoded bytes, and the address it came from or goes to.
 * PacketUtils encodes and decodes it.
 */
public class PacketModel {

    /**
     * 0 makes encode write the HeT version.
     */
    private byte version;
    /**
     * Signed, so 0x8100 and 0x8200 read back negative; compare with the short constants of
     * PacketUtils, not with int literals.
     */
    private short command;
    /**
     * Holds 12 upper-case hex digits after decode. Encode also accepts colons, and null or empty
     * sends an all-zero MAC.
     */
    private String macAddr;
    /**
     * encode keeps the low 16 bits.
     */
    private int deviceType;
    /**
     * encode keeps the low 8 bits.
     */
    private int deviceSubType;
    /**
     * Eight hex digits; encode parses it as base 16 into the 4-byte field and writes 0 when it is
     * null.
     */
    private String seqId;
    /**
     * At most 255 bytes for encode; decode leaves it null when the frame carries no key.
     */
    private byte[] userKey;
    /**
     * decode always sets it, empty when the frame has no body; encode treats null as empty.
     */
    private byte[] body;
    // the body as text, for open-protocol (JSON) frames
    private String json;
    /**
     * The whole frame: encode sets it, and decode sets it to a copy of the received bytes.
     */
    private byte[] data;
    // source of a received packet, target of one to send (null: the broadcast address)
    private String ip;
    /**
     * Set together with ip when decode reads a datagram.
     */
    private int port;
    /**
     * Built by decode; null on a packet made for sending.
     */
    private UdpDeviceDataBean deviceInfo;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public byte[] getUserKey() {
        return userKey;
    }

    public void setUserKey(byte[] userKey) {
        this.userKey = userKey;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public UdpDeviceDataBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(UdpDeviceDataBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
