/*
 * Measurement record for upload that holds every value as a String. Part, water, oil, elasticity,
 * measure time and meter id are set by the caller; the three type codes are fixed at "1". Location
 * is not set directly but pulled from the saved city location each time getLocation runs.
 */
package com.calsalio.audioskin.mode;

import com.calsalio.audioskin.common.CityLocationManager;

import java.io.Serializable;

/**
 * 水分油分检测结果上传
 */
public class WaterOilCheckResultForUpload implements Serializable {
    private String part;
    /**
     * These three codes have getters but no setters, so every instance reports "1" for each.
     */
    private String skinType = "1";
    private String skinSubType = "1";
    private String skinAgeType = "1";
    private String water;
    private String oil;
    private String elasticity;
    private String measureTime;
    private String location;
    private String skinMeterId;

    public String getSkinAgeType() {
        return skinAgeType;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getPart() {
        return part;
    }


    public String getSkinType() {
        return skinType;
    }

    public String getSkinSubType() {
        return skinSubType;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }

    public String getElasticity() {
        return elasticity;
    }

    public void setElasticity(String elasticity) {
        this.elasticity = elasticity;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public String getLocation() {
        // Each call reads the saved city code again and overwrites the field, since there is no
        // setter for location.
        location = CityLocationManager.getSavedCityLocation().getCityCode();
        return location;
    }

    public String getSkinMeterId() {
        return skinMeterId;
    }

    public void setSkinMeterId(String skinMeterId) {
        this.skinMeterId = skinMeterId;
    }

    @Override
    public String toString() {
        // Location here is whatever the last getLocation call cached, so it prints 'null' before
        // the first call; elasticity and skinAgeType are not printed.
        return "WaterOilCheckResultForUpload{" +
                "part='" + part + '\'' +
                ", skinType='" + skinType + '\'' +
                ", skinSubType='" + skinSubType + '\'' +
                ", water='" + water + '\'' +
                ", oil='" + oil + '\'' +
                ", measureTime='" + measureTime + '\'' +
                ", location='" + location + '\'' +
                ", skinMeterId='" + skinMeterId + '\'' +
                '}';
    }
}
