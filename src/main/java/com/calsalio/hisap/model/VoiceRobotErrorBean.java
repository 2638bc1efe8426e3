/*
 * Plain serializable holder for device and product details, compared by value. equals checks all
 * ten fields and treats two null strings as equal. hashCode sums a hash of each of the same
 * fields, so beans that are equal always hash alike. Nothing here is persisted; VoiceRobotBean
 * keeps it in a non-column field.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

public class VoiceRobotErrorBean implements Serializable {
    private int developerId;
    private String deviceId;
    private String deviceName;
    private int deviceSubTypeId;
    private int deviceTypeId;
    private String hotline;
    private String macAddress;
    private int productId;
    private boolean repeatName;
    private String userKey;

    public int getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(int developerId) {
        this.developerId = developerId;
    }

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

    public int getDeviceSubTypeId() {
        return deviceSubTypeId;
    }

    public void setDeviceSubTypeId(int deviceSubTypeId) {
        this.deviceSubTypeId = deviceSubTypeId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isRepeatName() {
        return repeatName;
    }

    public void setRepeatName(boolean repeatName) {
        this.repeatName = repeatName;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public String toString() {
        return "VoiceRobotErrorBean{" +
                "developerId=" + developerId +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceSubTypeId=" + deviceSubTypeId +
                ", deviceTypeId=" + deviceTypeId +
                ", hotline='" + hotline + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", productId=" + productId +
                ", repeatName=" + repeatName +
                ", userKey='" + userKey + '\'' +
                '}';
    }

    /**
     * Integer.valueOf(n).hashCode() is n itself, each null string adds 0, and repeatName adds 1 or
     * -1. For developerId 3, productId 5, repeatName true and every other field 0 or null, the
     * result is 3 + 5 + 1 = 9. The int sum may wrap on overflow, and equal beans still get equal
     * results.
     */
    @Override
    public int hashCode() {
        return Integer.valueOf(developerId).hashCode() +
                getStringHashCode(deviceId) +
                getStringHashCode(deviceName) +
                Integer.valueOf(deviceSubTypeId).hashCode() +
                Integer.valueOf(deviceTypeId).hashCode() +
                getStringHashCode(hotline) +
                getStringHashCode(macAddress) +
                Integer.valueOf(productId).hashCode() +
                Integer.valueOf(repeatName ? 1 : -1).hashCode() +
                getStringHashCode(userKey);
    }

    /**
     * Null-safe String hash, where null maps to 0.
     */
    private int getStringHashCode(String s) {
        return s == null ? 0 : s.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Non-null instances of this class or a subclass are compared field by field; anything
        // else is unequal.
        if (obj != null && obj instanceof VoiceRobotErrorBean) {
            VoiceRobotErrorBean bean = (VoiceRobotErrorBean) obj;
            return compareString(bean.getDeviceId(), getDeviceId()) &&
                    compareString(bean.getMacAddress(), getMacAddress()) &&
                    bean.getProductId() == getProductId() &&
                    bean.getDeviceSubTypeId() == getDeviceSubTypeId() &&
                    bean.getDeviceTypeId() == getDeviceTypeId() &&
                    bean.getDeveloperId() == getDeveloperId() &&
                    bean.isRepeatName() == isRepeatName() &&
                    compareString(bean.getDeviceName(), getDeviceName()) &&
                    compareString(bean.getHotline(), getHotline()) &&
                    compareString(bean.getUserKey(), getUserKey());
        }
        return false;
    }

    /**
     * True when both strings are null or both are equal. A null against a non-null string is false
     * in either order: a null src fails both tests, and src.equals(null) is false.
     */
    private boolean compareString(String src, String dest) {
        if ((src == null && dest == null) || (src != null && src.equals(dest))) {
            return true;
        }
        return false;
    }
}
