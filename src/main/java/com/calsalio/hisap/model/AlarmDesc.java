/*
 * Serializable record of an alarm holding a name, an alarmSol string and a long time. Each value
 * is stored and returned unchanged; the strings start null and time starts at 0.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

public class AlarmDesc implements Serializable{
    private String alarmName;
    private String alarmSol;
    private long time;

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getAlarmSol() {
        return alarmSol;
    }

    public void setAlarmSol(String alarmSol) {
        this.alarmSol = alarmSol;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
