/*
 * Serializable bag of integer water and oil bounds, each split into a start and an end, plus three
 * descriptive strings for nature, status and question. Nothing here computes these values or
 * checks them. The ints default to 0 and the strings to null until set.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class SkinSingleCalculateModel implements Serializable {

    /**
     * The start and end fields form pairs (oilStart/oilEnd, waterStart/waterEnd); no setter checks
     * that a start is at most its end.
     */
    private int oilEnd;
    private String skinNature;
    private String skinStatus;
    private int waterStart;
    private int waterEnd;
    private int oilStart;
    private String skinQuestion;

    public int getOilEnd() {
        return oilEnd;
    }

    public void setOilEnd(int oilEnd) {
        this.oilEnd = oilEnd;
    }

    public int getOilStart() {
        return oilStart;
    }

    public void setOilStart(int oilStart) {
        this.oilStart = oilStart;
    }

    public String getSkinNature() {
        return skinNature;
    }

    public void setSkinNature(String skinNature) {
        this.skinNature = skinNature;
    }

    public String getSkinQuestion() {
        return skinQuestion;
    }

    public void setSkinQuestion(String skinQuestion) {
        this.skinQuestion = skinQuestion;
    }

    public String getSkinStatus() {
        return skinStatus;
    }

    public void setSkinStatus(String skinStatus) {
        this.skinStatus = skinStatus;
    }

    public int getWaterEnd() {
        return waterEnd;
    }

    public void setWaterEnd(int waterEnd) {
        this.waterEnd = waterEnd;
    }

    public int getWaterStart() {
        return waterStart;
    }

    public void setWaterStart(int waterStart) {
        this.waterStart = waterStart;
    }

    /**
     * Prints all seven fields, quoting the strings, so an unset nature appears as
     * skinNature='null' and unset bounds as 0.
     */
    @Override
    public String toString() {
        return "SkinSingleCalculateModel{" +
                "oilEnd=" + oilEnd +
                ", skinNature='" + skinNature + '\'' +
                ", skinStatus='" + skinStatus + '\'' +
                ", waterStart=" + waterStart +
                ", waterEnd=" + waterEnd +
                ", oilStart=" + oilStart +
                ", skinQuestion='" + skinQuestion + '\'' +
                '}';
    }
}
