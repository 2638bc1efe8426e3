/*
 * Holds the city found for a latitude and longitude: a string code plus Chinese and English names.
 * Each can be set, with no checks.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 按经纬度查到的城市
 */
public class LocationCityBean implements Serializable {
    private String code;
    private String cityName;
    private String cityEnglishName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityEnglishName() {
        return cityEnglishName;
    }

    public void setCityEnglishName(String cityEnglishName) {
        this.cityEnglishName = cityEnglishName;
    }
}
