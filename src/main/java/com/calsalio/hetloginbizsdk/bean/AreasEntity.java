/*
 * Leaf of the province-city-area tree: one read-only district name.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;

/**
 * 区/县
 */
public class AreasEntity implements Serializable {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }
}
