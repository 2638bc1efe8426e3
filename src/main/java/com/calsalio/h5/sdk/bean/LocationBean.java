/*
 * Wraps a single UserLocationBean in its data field, which either constructor or setData fills;
 * the no-arg constructor leaves it null.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 定位信息
 */
public class LocationBean implements Serializable {
    private UserLocationBean data;

    public LocationBean(){}

    public LocationBean(UserLocationBean data){
        this.data = data;
    }

    public UserLocationBean getData() {
        return data;
    }

    public void setData(UserLocationBean data) {
        this.data = data;
    }
}
