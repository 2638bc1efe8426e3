/*
 * Collects a measurement session for upload: the average water, oil and elasticity and the time as
 * strings, plus a list of PartWaterOilModel records. skinType5 and skinAgeType start at "1" and
 * have no setters, so they stay "1". Callers never set the location. getLocation reads the saved
 * city code from CityLocationManager on each call and keeps it in the field.
 */
package com.calsalio.audioskin.mode;

import com.calsalio.audioskin.common.CityLocationManager;

import java.io.Serializable;
import java.util.List;

public class SkinCheckResultModelForUpload implements Serializable {
    private String avgElasticity;
    private String skinType5 = "1";
    private String skinAgeType = "1";

    public String getSkinType5() {
        return skinType5;
    }

    public String getSkinAgeType() {
        return skinAgeType;
    }

    /**
     * The city code is fetched afresh on every call, so a changed saved location shows up on the
     * next read. Until the first call, the field stays null and toString prints location='null'.
     */
    public String getLocation() {
        location = CityLocationManager.getSavedCityLocation().getCityCode();
        return location;
    }

    private String location;
    private String avgWater;
    private String avgOil;
    private String measureTime;
    private List<PartWaterOilModel> measureRec; // 部位测量数据

    public String getAvgWater() {
        return avgWater;
    }

    public void setAvgWater(String avgWater) {
        this.avgWater = avgWater;
    }

    public String getAvgOil() {
        return avgOil;
    }

    public void setAvgOil(String avgOil) {
        this.avgOil = avgOil;
    }

    public String getAvgElasticity() {
        return avgElasticity;
    }

    public void setAvgElasticity(String avgElasticity) {
        this.avgElasticity = avgElasticity;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public List<PartWaterOilModel> getMeasureRec() {
        return measureRec;
    }

    /**
     * The list is kept by reference. Adding a PartWaterOilModel to it after this call changes what
     * getMeasureRec returns.
     */
    public void setMeasureRec(List<PartWaterOilModel> measureRec) {
        this.measureRec = measureRec;
    }

    @Override
    public String toString() {
        return "SkinCheckResultModelForUpload{" +
                "avgElasticity='" + avgElasticity + '\'' +
                ", skinType5='" + skinType5 + '\'' +
                ", skinAgeType='" + skinAgeType + '\'' +
                ", location='" + location + '\'' +
                ", avgWater='" + avgWater + '\'' +
                ", avgOil='" + avgOil + '\'' +
                ", measureTime='" + measureTime + '\'' +
                ", measureRec=" + measureRec +
                '}';
    }
}
