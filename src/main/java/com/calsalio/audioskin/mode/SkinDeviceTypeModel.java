/*
 * Describes a kind of skin device: a type string, a BLE flag with a BLE name, flags for showing
 * elasticity and a logo, and an int logo resource id. Three constructors cover these cases: every
 * value given, a BLE form without logo values, and a non-BLE form without a name. Setters return
 * this, so values can still be changed in a chain after construction.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class SkinDeviceTypeModel implements Serializable {

    private String deviceType;
    private boolean isBleDevice;
    private boolean isShowElasticity;
    private boolean isShowLogo;
    private String mBleDeviceName;
    private int logoResId;

    /**
     * All six values are taken as given with no check. For example, isShowLogo may be true while
     * logoResId is 0.
     */
    public SkinDeviceTypeModel(String deviceType, boolean isBleDevice, boolean isShowElasticity, boolean isShowLogo, String mBleDeviceName, int logoResId) {
        this.deviceType = deviceType;
        this.isBleDevice = isBleDevice;
        this.isShowElasticity = isShowElasticity;
        this.isShowLogo = isShowLogo;
        this.mBleDeviceName = mBleDeviceName;
        this.logoResId = logoResId;
    }

    /**
     * Fills the logo fields with fixed defaults, false and 0. A device built this way reports no
     * logo until setShowLogo and setLogoResId are called.
     */
    public SkinDeviceTypeModel(String deviceType, boolean isBleDevice, boolean isShowElasticity, String mBleDeviceName) {
        this.deviceType = deviceType;
        this.isBleDevice = isBleDevice;
        this.isShowElasticity = isShowElasticity;
        this.isShowLogo = false;
        this.mBleDeviceName = mBleDeviceName;
        this.logoResId = 0;
    }

    /**
     * Forces the BLE flag to false and the BLE name to null. For example, new
     * SkinDeviceTypeModel("x", true, true, id) gives isBleDevice() false and getmBleDeviceName()
     * null.
     */
    public SkinDeviceTypeModel(String deviceType, boolean isShowElasticity, boolean isShowLogo, int logoResId) {
        this.deviceType = deviceType;
        this.isBleDevice = false;
        this.isShowElasticity = isShowElasticity;
        this.isShowLogo = isShowLogo;
        this.mBleDeviceName = null;
        this.logoResId = logoResId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public SkinDeviceTypeModel setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public boolean isBleDevice() {
        return isBleDevice;
    }

    public SkinDeviceTypeModel setBleDevice(boolean bleDevice) {
        isBleDevice = bleDevice;
        return this;
    }

    public boolean isShowElasticity() {
        return isShowElasticity;
    }

    public SkinDeviceTypeModel setShowElasticity(boolean showElasticity) {
        isShowElasticity = showElasticity;
        return this;
    }

    public boolean isShowLogo() {
        return isShowLogo;
    }

    public SkinDeviceTypeModel setShowLogo(boolean showLogo) {
        isShowLogo = showLogo;
        return this;
    }

    /**
     * Accessor names keep the field's m prefix, as getmBleDeviceName and setmBleDeviceName.
     */
    public String getmBleDeviceName() {
        return mBleDeviceName;
    }

    public SkinDeviceTypeModel setmBleDeviceName(String mBleDeviceName) {
        this.mBleDeviceName = mBleDeviceName;
        return this;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public SkinDeviceTypeModel setLogoResId(int logoResId) {
        this.logoResId = logoResId;
        return this;
    }

    @Override
    public String toString() {
        // The BLE name is quoted, so an instance from the non-BLE constructor prints
        // mBleDeviceName='null'.
        return "SkinDeviceTypeModel{" +
                "deviceType='" + deviceType + '\'' +
                ", isBleDevice=" + isBleDevice +
                ", isShowElasticity=" + isShowElasticity +
                ", isShowLogo=" + isShowLogo +
                ", mBleDeviceName='" + mBleDeviceName + '\'' +
                ", logoResId=" + logoResId +
                '}';
    }
}
