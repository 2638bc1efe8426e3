/*
 * Middle level of the region tree: a city name and its districts. The list stays null when it is
 * not filled.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 城市及其下的区/县
 */
public class CitiesEntity implements Serializable {
    private String cityName;
    private List<AreasEntity> areas;

    public String getCityName() {
        return cityName;
    }

    public List<AreasEntity> getAreas() {
        return areas;
    }
}
