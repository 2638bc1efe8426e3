/*
 * Plain holder for one entry shown on the radar: display name, MAC, label, distance, level and an
 * enabled flag, plus a payload of type T. Fields keep Java defaults (null, 0, false) until they
 * are set.
 */
package com.calsalio.newbind.ui.third.bean;

public class Info<T> {
    private String name;
    private float distance;
    private int level;
    private boolean enabled;
    private String mac;
    private String label;
    /**
     * Caller-chosen payload; ScanningView creates raw Info instances and never sets it.
     */
    private T data;
    public boolean isEnabled() {
        return enabled;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public float getDistance() {
        return distance;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Returns the same field as isEnabled, so both accessors always agree.
     */
    public boolean getEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }
}
