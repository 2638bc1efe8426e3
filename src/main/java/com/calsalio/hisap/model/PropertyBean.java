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

    public void setProperty(String property) {
        this.property = property;
    }

    public String getPropertyDesc() {
        return propertyDesc;
    }

    public void setPropertyDesc(String propertyDesc) {
        this.propertyDesc = propertyDesc;
    }

    public String getPropertySol() {
        return propertySol;
    }

    public void setPropertySol(String propertySol) {
        this.propertySol = propertySol;
    }
}
