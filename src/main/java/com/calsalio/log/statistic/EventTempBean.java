/*
 * Plain mutable holder pairing an event id with the time its timing began; neither value is
 * checked, and the start time stays 0 until it is set.
 */
package com.calsalio.log.statistic;

/**
 * 计时事件的开始记录（onEventStart 到 onEventStop）
 */
public class EventTempBean {
    private String eventId;
    private long eventStartTime;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }
}
