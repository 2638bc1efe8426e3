/*
 * Holds one skin record: a measurement time, water, oil and elasticity as floats, an integer part
 * id with its name, and a skin type. It also holds average water, oil and elasticity and a text
 * status for each of the three. It is the element type of the three lists in
 * SkinAnalysisDataListModel. Like the other models, it only stores and returns values through
 * accessors, and toString prints all thirteen fields.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

/**
 * 肤质数据
 */
public class SkinAnalysisDataModel implements Serializable {
    // 皮肤弹性平均值
    private float avgElasticity;

    private String measureTime; // 测量时间

    private float water; // 水分

    private float oil; // 油脂

    private float elasticity; // 皮肤弹性

    private int part; // 部位标识

    /**
     * The name sits beside the numeric part id. No method keeps the two in step, so both must be
     * set separately.
     */
    private String partName;

    /**
     * skinType is a string here, matching the string type codes used in the list model.
     */
    private String skinType; // 肤质类型

    private float avgWater; // 水平均值

    private float avgOil; // 油平均值

    private String waterType; // 水分软状态

    private String oilType; // 油脂软状态

    private String elasticityType; // 皮肤弹性软状态

    /**
     * A record that only carries a reading can leave all three averages at their 0.0 default.
     */
    public float getAvgElasticity() {
        return avgElasticity;
    }

    public void setAvgElasticity(float avgElasticity) {
        this.avgElasticity = avgElasticity;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public float getAvgOil() {
        return avgOil;
    }

    public void setAvgOil(float avgOil) {
        this.avgOil = avgOil;
    }

    public float getOil() {
        return oil;
    }

    public void setOil(float oil) {
        this.oil = oil;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public float getElasticity() {
        return elasticity;
    }

    public void setElasticity(float elasticity) {
        this.elasticity = elasticity;
    }

    public String getElasticityType() {
        return elasticityType;
    }

    public void setElasticityType(String elasticityType) {
        this.elasticityType = elasticityType;
    }

    public float getAvgWater() {
        return avgWater;
    }

    public void setAvgWater(float avgWater) {
        this.avgWater = avgWater;
    }

    /**
     * part defaults to 0 when never set, so an unset entry reads as part 0.
     */
    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    /**
     * Returns null until setPartName is called, whatever part id is stored.
     */
    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getOilType() {
        return oilType;
    }

    public void setOilType(String oilType) {
        this.oilType = oilType;
    }

    public String getSkinType() {
        return skinType;
    }

    public void setSkinType(String skinType) {
        this.skinType = skinType;
    }

    public String getWaterType() {
        return waterType;
    }

    public void setWaterType(String waterType) {
        this.waterType = waterType;
    }

    @Override
    public String toString() {
        // Strings are quoted and numbers are not. A fresh instance prints part=0, partName='null'
        // and water=0.0.
        return "SkinAnalysisDataModel{" +
                "avgElasticity=" + avgElasticity +
                ", measureTime='" + measureTime + '\'' +
                ", water=" + water +
                ", oil=" + oil +
                ", elasticity=" + elasticity +
                ", part=" + part +
                ", partName='" + partName + '\'' +
                ", skinType='" + skinType + '\'' +
                ", avgWater=" + avgWater +
                ", avgOil=" + avgOil +
                ", waterType='" + waterType + '\'' +
                ", oilType='" + oilType + '\'' +
                ", elasticityType='" + elasticityType + '\'' +
                '}';
    }
}
