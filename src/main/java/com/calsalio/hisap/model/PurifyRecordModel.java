package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 净化记录（airQuality：1 优，2 良，其余差）
 */
public class PurifyRecordModel implements Serializable {
    private String dateTime;
    private int airQuality;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }
}
