/*
 * Holds a city's weather: a city name that can be set, plus read-only weather text and
 * temperature; temp is a String, not a number.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 天气（wtext：天气文字）
 */
public class WeatherBean implements Serializable {
    private String cityName;
    private String wtext;
    private String temp;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWtext() {
        return wtext;
    }

    public String getTemp() {
        return temp;
    }

}
