/*
 * Holds a location fix: time as text, latitude, longitude, address and sub-city. Only time and
 * latitude can be read back here; the other three have setters but no getters.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 定位结果（缓存在 "LOCATION"）
 */
public class LocationModel implements Serializable {
    private String time;
    private double latitude;
    private double lontitude;
    private String addr;
    private String currentLocationSubCity;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLontitude(double lontitude) {
        this.lontitude = lontitude;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setCurrentLocationSubCity(String currentLocationSubCity) {
        this.currentLocationSubCity = currentLocationSubCity;
    }
}
