/*
 * Holds one part's measurement as strings (elasticity, part, water, oil, meter id and time), with
 * setters that return this so calls chain, e.g. new
 * PartWaterOilModel().setPart("1").setWater("40"). Skin type, subtype and age type behave
 * differently. Their setters store "1" whatever is passed, and their getters set the field to "1"
 * before returning it, so those three always read back as "1". SkinCheckResultModelForUpload
 * collects instances of this class in its measureRec list.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class PartWaterOilModel implements Serializable {
    private String elasticity;
    private String part;
    private String skinType;
    private String skinSubType;
    private String skinAgeType;
    private String water;
    private String oil;
    private String skinMeterId;
    private String measureTime;

    public String getElasticity() {
        return elasticity;
    }

    public PartWaterOilModel setElasticity(String elasticity) {
        this.elasticity = elasticity;
        return this;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public PartWaterOilModel setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
        return this;
    }

    public String getOil() {
        return oil;
    }

    public PartWaterOilModel setOil(String oil) {
        this.oil = oil;
        return this;
    }

    public String getPart() {
        return part;
    }

    public PartWaterOilModel setPart(String part) {
        this.part = part;
        return this;
    }

    public String getSkinAgeType() {
        // The field is written before it is returned. toString therefore shows skinAgeType='1'
        // once this getter or its setter has run, and skinAgeType='null' on a fresh instance.
        skinAgeType = "1";
        return skinAgeType;
    }

    public PartWaterOilModel setSkinAgeType(String skinAgeType) {
        this.skinAgeType = "1";
        return this;
    }

    public String getSkinMeterId() {
        return skinMeterId;
    }

    public PartWaterOilModel setSkinMeterId(String skinMeterId) {
        this.skinMeterId = skinMeterId;
        return this;
    }

    /**
     * Follows the same pattern as the age type: the stored value becomes "1" on every read.
     */
    public String getSkinSubType() {
        skinSubType = "1";
        return skinSubType;
    }

    public PartWaterOilModel setSkinSubType(String skinSubType) {
        this.skinSubType = "1";
        return this;
    }

    public String getSkinType() {
        skinType = "1";
        return skinType;
    }

    public PartWaterOilModel setSkinType(String skinType) {
        this.skinType = "1";
        return this;
    }

    public String getWater() {
        return water;
    }

    public PartWaterOilModel setWater(String water) {
        this.water = water;
        return this;
    }

    @Override
    public String toString() {
        // Every field is quoted, so an unset water value appears as water='null'.
        return "PartWaterOilModel{" +
                "elasticity='" + elasticity + '\'' +
                ", part='" + part + '\'' +
                ", skinType='" + skinType + '\'' +
                ", skinSubType='" + skinSubType + '\'' +
                ", skinAgeType='" + skinAgeType + '\'' +
                ", water='" + water + '\'' +
                ", oil='" + oil + '\'' +
                ", skinMeterId='" + skinMeterId + '\'' +
                ", measureTime='" + measureTime + '\'' +
                '}';
    }
}
