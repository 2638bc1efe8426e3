/*
 * Carries one wash record as seven plain fields with accessors and a toString for logging; nothing
 * is validated or derived. Every field is an int or a String, so the class serializes with no
 * further requirements.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

public class WashRecordBean implements Serializable {


    private int washId;
    /**
     * mode is stored as a bare int; this class gives its values no meaning or range.
     */
    private int mode;
    private int waterTemp;
    private int power;
    private int waterConsume;
    /**
     * startTime is kept as raw text and never parsed here, so any formatting or ordering by time
     * is left to the caller.
     */
    private String startTime;
    private int useTime;

    public int getWashId() {
        return washId;
    }

    public void setWashId(int washId) {
        this.washId = washId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(int waterTemp) {
        this.waterTemp = waterTemp;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getWaterConsume() {
        return waterConsume;
    }

    public void setWaterConsume(int waterConsume) {
        this.waterConsume = waterConsume;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        return "WashRecordBean{" +
                "washId=" + washId +
                ", mode=" + mode +
                ", waterTemp=" + waterTemp +
                ", power=" + power +
                ", waterConsume=" + waterConsume +
                ", startTime='" + startTime + '\'' +
                ", useTime=" + useTime +
                '}';
    }
}
