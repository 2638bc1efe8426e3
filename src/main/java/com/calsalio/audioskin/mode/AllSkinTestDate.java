package com.calsalio.audioskin.mode;

import java.io.Serializable;

/**
 * One skin test record of a month: when it was measured.
 */
public class AllSkinTestDate implements Serializable {
    private String measureTime;

    public String getMeasureTime() {
        return measureTime;
    }

    @Override
    public String toString() {
        return measureTime;
    }
}
