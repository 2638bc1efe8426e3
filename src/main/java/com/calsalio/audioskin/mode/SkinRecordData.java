/*
 * Mutable Serializable holder for one part's readings: an int part code, a part measurement id,
 * water, oil and elasticity as doubles, and a type name. It has no logic; each getter returns the
 * value last set, and unset numbers read as zero and the name as null.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class SkinRecordData implements Serializable{

    /**
     * Part is an int here, while WaterOilCheckResultForUpload and WaterOilRunDataModel keep part
     * as a String, so moving it between them needs a conversion.
     */
    private int part;
    private double water;
    private int partMeasureId;
    private double oil;
    private double elasticity;
    private String skinTypeName;

    public String getSkinTypeName() {
        return skinTypeName;
    }

    public void setSkinTypeName(String skinTypeName) {
        this.skinTypeName = skinTypeName;
    }

    public int getPartMeasureId() {
        return partMeasureId;
    }

    public void setPartMeasureId(int partMeasureId) {
        this.partMeasureId = partMeasureId;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getOil() {
        return oil;
    }

    public void setOil(double oil) {
        this.oil = oil;
    }

    public double getElasticity() {
        return elasticity;
    }

    public void setElasticity(double elasticity) {
        this.elasticity = elasticity;
    }
}
