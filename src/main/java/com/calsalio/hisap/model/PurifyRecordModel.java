/*
 * Holds one purification record: a date-time string and an air-quality code, both read-only.
 */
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

    public int getAirQuality() {
        return airQuality;
    }

}
