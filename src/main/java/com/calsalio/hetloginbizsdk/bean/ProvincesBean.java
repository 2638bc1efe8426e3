/*
 * Top level of the region tree: a province name and its cities, each holding districts;
 * ProvincesCacheUtil caches the whole list.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其下的城市
 */
public class ProvincesBean implements Serializable {
    private String provinceName;
    private List<CitiesEntity> cities;

    public String getProvinceName() {
        return provinceName;
    }

    public List<CitiesEntity> getCities() {
        return cities;
    }
}
