/*
 * Holds one city as plain data: a string code, Chinese and English names, and an index string,
 * each with a getter and setter and no checks, so any may be null.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 城市
 */
public class CityBean implements Serializable {
    private String code;
    private String cityName;
    private String cityEnglishName;
    /**
     * Kept as a String; nothing here parses it or orders cities by it.
     */
    private String cityIndex;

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

    public String getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(String cityIndex) {
        this.cityIndex = cityIndex;
    }
}
