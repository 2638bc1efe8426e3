/*
 * Holds one body-part reading: an integer part number, water, oil and elasticity values as
 * doubles, and the measurement time as a string. Plain getters and setters read and write each
 * field, and toString lists all five.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class PartData implements Serializable {
    private int part;
    private double water;
    private double oil;
    private double elasticity;
    private String measureTime;

    public void setPart(int part) {
        this.part = part;
    }

    public int getPart() {
        return part;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getWater() {
        return water;
    }

    public void setElasticity(double elasticity) {
        this.elasticity = elasticity;
    }

    public double getElasticity() {
        return elasticity;
    }

    /**
     * This accessor pair is spelled with a lowercase t, so JavaBeans introspection sees a property
     * named measuretime, while the field itself is measureTime.
     */
    public void setMeasuretime(String measuretime) {
        this.measureTime = measuretime;
    }

    public String getMeasuretime() {
        return measureTime;
    }

    public double getOil() {
        return oil;
    }

    public void setOil(double oil) {
        this.oil = oil;
    }

    @Override
    public String toString() {
        // measureTime is wrapped in single quotes, so an unset time prints as measuretime='null'.
        return "PartData{" +
                "part=" + part +
                ", water=" + water +
                ", oil=" + oil +
                ", elasticity=" + elasticity +
                ", measuretime='" + measureTime + '\'' +
                '}';
    }
}
