/*
 * Single-field holder for an operation timestamp string, whose setter returns this so building
 * chains, e.g. new SkinTimestamp().setOptTimestamp(t).
 */
package com.calsalio.audioskin.mode;

public class SkinTimestamp {
    private String optTimestamp;

    public String getOptTimestamp() {
        return optTimestamp;
    }

    public SkinTimestamp setOptTimestamp(String optTimestamp) {
        this.optTimestamp = optTimestamp;
        return this;
    }

    @Override
    public String toString() {
        return "SkinTimestamp{" +
                "optTimestamp='" + optTimestamp + '\'' +
                '}';
    }
}
