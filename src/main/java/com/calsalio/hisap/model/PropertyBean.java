/*
 * Holds one device fault property with its description and solution text, all three as read-only
 * strings.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 设备故障属性说明
 */
public class PropertyBean implements Serializable {
    private String property;
    private String propertyDesc;
    private String propertySol;

    public String getProperty() {
        return property;
    }

    public String getPropertyDesc() {
        return propertyDesc;
    }

    public String getPropertySol() {
        return propertySol;
    }

}
