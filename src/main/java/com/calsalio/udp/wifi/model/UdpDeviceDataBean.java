/*
 * PacketUtils.decode fills it from each received frame header and records the protocol from the
 * frame version. The customer id is read only from a discover reply whose body has at least 4
 * bytes, and stays 0 otherwise.
 */
package com.calsalio.udp.wifi.model;

import java.io.Serializable;

/**
 * A device as seen on the LAN: its MAC, type, subtype and customer id, and where it answered from.
 */
public class UdpDeviceDataBean implements Serializable {

    private String deviceMac;
    private int deviceType;
    private int deviceSubType;
    /**
     * The first 4 body bytes of a discover reply, high byte first; as a signed int it can be
     * negative.
     */
    private int customerId;
    /**
     * The sender's address, set when decode reads a DatagramPacket.
     */
    private String ip;
    /**
     * The sender's UDP port, set alongside ip.
     */
    private int port;
    // frames of protocol version 0x0B (open platform)
    private boolean openProtocol;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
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

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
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

    public boolean isOpenProtocol() {
        return openProtocol;
    }

    public void setOpenProtocol(boolean openProtocol) {
        this.openProtocol = openProtocol;
    }

    @Override
    public String toString() {
        return "UdpDeviceDataBean{mac=" + deviceMac + ", type=" + deviceType + ", subType=" + deviceSubType
                + ", customerId=" + customerId + ", ip=" + ip + ", port=" + port + ", open=" + openProtocol + "}";
    }
}
