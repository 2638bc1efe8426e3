/*
 * Location record with setters only; nothing in the class reads the fields back, so they leave
 * through serialization. Doubles stay 0.0 and strings null until set, so a fix with no altitude
 * reports an altitude of 0.0, which looks like a real value.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 用户位置：经纬度、速度(m/s)、精度(m)、海拔、地址
 */
public class UserLocationBean implements Serializable {
    private double latitude;
    private double longitude;
    private double speed;
    private double accuracy;
    private double altitude;
    private String address;
    private String name;
    private String cityName;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
