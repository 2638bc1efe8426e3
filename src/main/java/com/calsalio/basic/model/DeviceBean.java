/*
 * Plain Serializable data holder for one device, with a getter and setter per field and no other
 * logic. Field names double as JSON keys for Gson because none carries a SerializedName
 * annotation, so renaming a field changes the key it reads and writes. No serialVersionUID is
 * declared. Adding, removing or retyping a field therefore changes the computed one, and copies
 * serialized earlier fail to read back; ACache.read then returns null.
 */
package com.calsalio.basic.model;

import java.io.Serializable;

/**
 * 设备信息(服务器设备列表的一项)
 */
public class DeviceBean implements Serializable {
    /**
     * Held as a String, unlike the int ids such as productId and roomId.
     */
    private String deviceId;
    private String deviceName;
    /**
     * Int fields stay 0 when the JSON lacks them, so 0 cannot be told apart from an absent value;
     * String fields stay null instead.
     */
    private int deviceTypeId;
    private int deviceSubtypeId;
    private String macAddress;
    private String deviceCode;
    private int moduleId;
    private int moduleType;
    /**
     * An int whose values this class does not interpret.
     */
    private int onlineStatus;
    private int productId;
    private String productName;
    private String productCode;
    private String productIcon;
    private int roomId;
    private String roomName;
    private int share;
    private String userKey;
    /**
     * Stored as given; nothing here parses it.
     */
    private String qrCodeStr;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public void setDeviceSubtypeId(int deviceSubtypeId) {
        this.deviceSubtypeId = deviceSubtypeId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public void setProductIcon(String productIcon) {
        this.productIcon = productIcon;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }
}
