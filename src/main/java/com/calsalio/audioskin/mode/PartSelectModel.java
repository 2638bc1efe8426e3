/*
 * Carries the state of one selectable body part: its name, four android.graphics.Point positions,
 * the water, oil and elasticity readings as floats, and boolean flags for selection, testing,
 * result display, guide and device state. Each field has its own getter and setter. No setter
 * checks its value or touches any other field, so callers must keep related flags in step
 * themselves. toString dumps every field in declaration order.
 */
package com.calsalio.audioskin.mode;

import android.graphics.Point;

import java.io.Serializable;

public class PartSelectModel implements Serializable {
    private String partName;
    /**
     * The four Point fields keep the object they were given, not a copy. A caller that later
     * changes that Point's x or y therefore changes what the matching getter returns here.
     */
    private Point partCoordinate;
    private Point partIdentifyCoordinate;
    private Point partDataCoordinate;
    private Point partDataBgCoordinate;
    /**
     * Readings are floats here, while PartData holds doubles, so copying a PartData value into
     * this model needs a narrowing cast.
     */
    private float waterData;
    private float oilData;
    private float elasticityData;
    /**
     * No constructor is declared, so a new instance starts with every flag false, every float 0.0
     * and every Point and the name null.
     */
    private boolean isShowTestData;
    private boolean isShowElasticityData;
    private boolean isPartSelect;
    private boolean isTesting;
    private boolean isTestSuccess;
    /**
     * Unlike the other flags, this field has no is prefix. Its getter is still named
     * isElasticityStatus, so the accessor names do not always match the field names.
     */
    private boolean elasticityStatus;
    private boolean isGuideInit;
    private boolean isDeviceInit;
    private boolean isDeviceOffline;
    private boolean isDeviceTesting;

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public Point getPartCoordinate() {
        return partCoordinate;
    }

    public void setPartCoordinate(Point partCoordinate) {
        this.partCoordinate = partCoordinate;
    }

    public Point getPartIdentifyCoordinate() {
        return partIdentifyCoordinate;
    }

    public void setPartIdentifyCoordinate(Point partIdentifyCoordinate) {
        this.partIdentifyCoordinate = partIdentifyCoordinate;
    }

    public Point getPartDataCoordinate() {
        return partDataCoordinate;
    }

    public void setPartDataCoordinate(Point partDataCoordinate) {
        this.partDataCoordinate = partDataCoordinate;
    }

    public float getWaterData() {
        return waterData;
    }

    public void setWaterData(float waterData) {
        this.waterData = waterData;
    }

    public float getOilData() {
        return oilData;
    }

    public void setOilData(float oilData) {
        this.oilData = oilData;
    }

    public float getElasticityData() {
        return elasticityData;
    }

    public void setElasticityData(float elasticityData) {
        this.elasticityData = elasticityData;
    }

    public boolean isShowTestData() {
        return isShowTestData;
    }

    /**
     * The setter name drops the field's is prefix: setShowTestData(true) sets isShowTestData. The
     * parameter name differs from the field, so no this qualifier is needed.
     */
    public void setShowTestData(boolean showTestData) {
        isShowTestData = showTestData;
    }

    public boolean isPartSelect() {
        return isPartSelect;
    }

    public void setPartSelect(boolean partSelect) {
        isPartSelect = partSelect;
    }

    public boolean isTesting() {
        return isTesting;
    }

    public void setTesting(boolean testing) {
        isTesting = testing;
    }

    public boolean isTestSuccess() {
        return isTestSuccess;
    }

    public void setTestSuccess(boolean testSuccess) {
        isTestSuccess = testSuccess;
    }

    public boolean isElasticityStatus() {
        return elasticityStatus;
    }

    public void setElasticityStatus(boolean elasticityStatus) {
        this.elasticityStatus = elasticityStatus;
    }

    public boolean isGuideInit() {
        return isGuideInit;
    }

    public void setGuideInit(boolean guideInit) {
        isGuideInit = guideInit;
    }

    public boolean isDeviceInit() {
        return isDeviceInit;
    }

    public void setDeviceInit(boolean deviceInit) {
        isDeviceInit = deviceInit;
    }

    public boolean isDeviceOffline() {
        return isDeviceOffline;
    }

    public void setDeviceOffline(boolean deviceOffline) {
        isDeviceOffline = deviceOffline;
    }

    public boolean isDeviceTesting() {
        return isDeviceTesting;
    }

    public void setDeviceTesting(boolean deviceTesting) {
        isDeviceTesting = deviceTesting;
    }

    /**
     * The data background position has its own accessor pair, separate from partDataCoordinate.
     * Setting one does not change the other.
     */
    public Point getPartDataBgCoordinate() {
        return partDataBgCoordinate;
    }

    public void setPartDataBgCoordinate(Point partDataBgCoordinate) {
        this.partDataBgCoordinate = partDataBgCoordinate;
    }

    public boolean isShowElasticityData() {
        return isShowElasticityData;
    }

    public void setShowElasticityData(boolean showElasticityData) {
        isShowElasticityData = showElasticityData;
    }

    @Override
    public String toString() {
        // Points are printed with their own toString and floats in Java's default form. For
        // example, a water reading of 35 appears as waterData=35.0, and an unset name as
        // partName='null'.
        return "PartSelectModel{" +
                "partName='" + partName + '\'' +
                ", partCoordinate=" + partCoordinate +
                ", partIdentifyCoordinate=" + partIdentifyCoordinate +
                ", partDataCoordinate=" + partDataCoordinate +
                ", partDataBgCoordinate=" + partDataBgCoordinate +
                ", waterData=" + waterData +
                ", oilData=" + oilData +
                ", elasticityData=" + elasticityData +
                ", isShowTestData=" + isShowTestData +
                ", isShowElasticityData=" + isShowElasticityData +
                ", isPartSelect=" + isPartSelect +
                ", isTesting=" + isTesting +
                ", isTestSuccess=" + isTestSuccess +
                ", elasticityStatus=" + elasticityStatus +
                ", isGuideInit=" + isGuideInit +
                ", isDeviceInit=" + isDeviceInit +
                ", isDeviceOffline=" + isDeviceOffline +
                ", isDeviceTesting=" + isDeviceTesting +
                '}';
    }
}
