/*
 * Aggregates a skin analysis result. It has three lists of SkinAnalysisDataModel entries, a nested
 * SkinTypeDescModel, text fields for guide, type name, time, problem and type codes, and the
 * water, oil and elasticity values as strings. It also holds floats for averages, rank, trends,
 * area averages and waterAvgT, oilAvgT, waterAvgU and oilAvgU. Nothing here computes any of these
 * numbers. Every field is only stored and returned through plain accessors, and toString prints
 * all of them.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;
import java.util.List;

// 皮肤状态数据
public class SkinAnalysisDataListModel implements Serializable {
    // 测试数据
    private List<SkinAnalysisDataModel> skinMeasureDataList;
    // 检测数据
    private List<SkinAnalysisDataModel> partDataList;

    /**
     * Like the other two lists, this one holds SkinAnalysisDataModel entries and is kept by
     * reference. A caller that changes the list passed to the setter changes what the getter
     * returns. It is null until set.
     */
    private List<SkinAnalysisDataModel> skinMeasureRec;
    // 肤质描述
    private SkinTypeDescModel skinTypeDesc;

    /**
     * The guide, type name, time and problem strings are stored as given, with no format check. An
     * unset field stays null.
     */
    private String skinGuide;

    private String skinTypeName;

    private String measureTime;

    private String skinProblem;

    private String skinAgeType; // 肤龄类型

    private String skinType5; // 肤质类型

    /**
     * partSkinType and partSkinSubType are separate from skinType5 and skinAgeType. No method here
     * copies one into another, so each must be set on its own.
     */
    private String partSkinType;

    private String partSkinSubType;

    /**
     * water, oil and elasticity are strings, while their average, trend and area-average
     * counterparts are floats. Comparing them needs parsing: Float.parseFloat("42.5") gives 42.5f,
     * and a non-numeric string throws NumberFormatException.
     */
    private String water;

    private String oil;

    private String elasticity;

    /**
     * Float fields default to 0.0 when never set, so a missing average reads the same as a real
     * zero.
     */
    private float avgWater;

    private float avgOil;

    private float avgElasticity;

    /**
     * skinAreaRank is a float, not an int, so a fractional rank such as 12.5 passes through
     * unchanged.
     */
    private float skinAreaRank;

    /**
     * The trend fields take whatever value is set. Nothing here fixes a sign or range for them.
     */
    private float waterTrend;

    private float oilTrend;

    private float elasticityTrend;

    private float waterAreaAvg; // 水的地区平均值

    private float oilAreaAvg; // 油脂地区平均值

    private float elasticityAreaAvg; // 皮肤弹性地区平均值

    /**
     * These four T and U averages have accessors like the other floats. No method relates them to
     * avgWater or avgOil.
     */
    private float waterAvgT;

    private float oilAvgT;

    private float waterAvgU;

    private float oilAvgU;

    /**
     * Accessors are not laid out in field order. Search by name rather than by position when
     * adding or changing one.
     */
    public float getAvgElasticity() {
        return avgElasticity;
    }

    public void setAvgElasticity(float avgElasticity) {
        this.avgElasticity = avgElasticity;
    }

    public float getAvgOil() {
        return avgOil;
    }

    public void setAvgOil(float avgOil) {
        this.avgOil = avgOil;
    }

    public float getAvgWater() {
        return avgWater;
    }

    public void setAvgWater(float avgWater) {
        this.avgWater = avgWater;
    }

    public float getElasticityAreaAvg() {
        return elasticityAreaAvg;
    }

    public void setElasticityAreaAvg(float elasticityAreaAvg) {
        this.elasticityAreaAvg = elasticityAreaAvg;
    }

    public float getElasticityTrend() {
        return elasticityTrend;
    }

    public void setElasticityTrend(float elasticityTrend) {
        this.elasticityTrend = elasticityTrend;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public float getOilAreaAvg() {
        return oilAreaAvg;
    }

    public void setOilAreaAvg(float oilAreaAvg) {
        this.oilAreaAvg = oilAreaAvg;
    }

    public float getOilAvgT() {
        return oilAvgT;
    }

    public void setOilAvgT(float oilAvgT) {
        this.oilAvgT = oilAvgT;
    }

    public float getOilAvgU() {
        return oilAvgU;
    }

    public void setOilAvgU(float oilAvgU) {
        this.oilAvgU = oilAvgU;
    }

    public float getOilTrend() {
        return oilTrend;
    }

    public void setOilTrend(float oilTrend) {
        this.oilTrend = oilTrend;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * model's state.
     */
    public List<SkinAnalysisDataModel> getPartDataList() {
        return partDataList;
    }

    public void setPartDataList(List<SkinAnalysisDataModel> partDataList) {
        this.partDataList = partDataList;
    }

    public String getPartSkinSubType() {
        return partSkinSubType;
    }

    public void setPartSkinSubType(String partSkinSubType) {
        this.partSkinSubType = partSkinSubType;
    }

    public String getPartSkinType() {
        return partSkinType;
    }

    public void setPartSkinType(String partSkinType) {
        this.partSkinType = partSkinType;
    }

    public String getSkinAgeType() {
        return skinAgeType;
    }

    public void setSkinAgeType(String skinAgeType) {
        this.skinAgeType = skinAgeType;
    }

    public float getSkinAreaRank() {
        return skinAreaRank;
    }

    public void setSkinAreaRank(float skinAreaRank) {
        this.skinAreaRank = skinAreaRank;
    }

    public List<SkinAnalysisDataModel> getSkinMeasureDataList() {
        return skinMeasureDataList;
    }

    public void setSkinMeasureDataList(List<SkinAnalysisDataModel> skinMeasureDataList) {
        this.skinMeasureDataList = skinMeasureDataList;
    }

    public List<SkinAnalysisDataModel> getSkinMeasureRec() {
        return skinMeasureRec;
    }

    public void setSkinMeasureRec(List<SkinAnalysisDataModel> skinMeasureRec) {
        this.skinMeasureRec = skinMeasureRec;
    }

    public String getSkinProblem() {
        return skinProblem;
    }

    public void setSkinProblem(String skinProblem) {
        this.skinProblem = skinProblem;
    }

    public String getSkinType5() {
        return skinType5;
    }

    public void setSkinType5(String skinType5) {
        this.skinType5 = skinType5;
    }

    public float getWaterAreaAvg() {
        return waterAreaAvg;
    }

    public void setWaterAreaAvg(float waterAreaAvg) {
        this.waterAreaAvg = waterAreaAvg;
    }

    public float getWaterAvgT() {
        return waterAvgT;
    }

    public void setWaterAvgT(float waterAvgT) {
        this.waterAvgT = waterAvgT;
    }

    public float getWaterAvgU() {
        return waterAvgU;
    }

    public void setWaterAvgU(float waterAvgU) {
        this.waterAvgU = waterAvgU;
    }

    public float getWaterTrend() {
        return waterTrend;
    }

    public void setWaterTrend(float waterTrend) {
        this.waterTrend = waterTrend;
    }

    public String getSkinGuide() {
        return skinGuide;
    }

    public void setSkinGuide(String skinGuide) {
        this.skinGuide = skinGuide;
    }

    public String getSkinTypeName() {
        return skinTypeName;
    }

    public void setSkinTypeName(String skinTypeName) {
        this.skinTypeName = skinTypeName;
    }

    /**
     * skinTypeDesc is the only nested object apart from the lists, and it is also kept by
     * reference.
     */
    public SkinTypeDescModel getSkinTypeDesc() {
        return skinTypeDesc;
    }

    public void setSkinTypeDesc(SkinTypeDescModel skinTypeDesc) {
        this.skinTypeDesc = skinTypeDesc;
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

    @Override
    public String toString() {
        // Each list prints through its own toString, which calls every element's toString, so one
        // entry adds a full SkinAnalysisDataModel dump. Null lists and a null skinTypeDesc print
        // as null.
        return "SkinAnalysisDataListModel{" +
                "skinMeasureDataList=" + skinMeasureDataList +
                ", partDataList=" + partDataList +
                ", skinMeasureRec=" + skinMeasureRec +
                ", skinTypeDesc=" + skinTypeDesc +
                ", skinGuide='" + skinGuide + '\'' +
                ", skinTypeName='" + skinTypeName + '\'' +
                ", measureTime='" + measureTime + '\'' +
                ", skinProblem='" + skinProblem + '\'' +
                ", skinAgeType='" + skinAgeType + '\'' +
                ", skinType5='" + skinType5 + '\'' +
                ", partSkinType='" + partSkinType + '\'' +
                ", partSkinSubType='" + partSkinSubType + '\'' +
                ", water='" + water + '\'' +
                ", oil='" + oil + '\'' +
                ", elasticity='" + elasticity + '\'' +
                ", avgWater=" + avgWater +
                ", avgOil=" + avgOil +
                ", avgElasticity=" + avgElasticity +
                ", skinAreaRank=" + skinAreaRank +
                ", waterTrend=" + waterTrend +
                ", oilTrend=" + oilTrend +
                ", elasticityTrend=" + elasticityTrend +
                ", waterAreaAvg=" + waterAreaAvg +
                ", oilAreaAvg=" + oilAreaAvg +
                ", elasticityAreaAvg=" + elasticityAreaAvg +
                ", waterAvgT=" + waterAvgT +
                ", oilAvgT=" + oilAvgT +
                ", waterAvgU=" + waterAvgU +
                ", oilAvgU=" + oilAvgU +
                '}';
    }
}
