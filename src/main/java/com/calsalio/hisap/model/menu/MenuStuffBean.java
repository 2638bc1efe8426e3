/*
 * Serializable, read-only ingredient entry holding a name, a dosage and a type, all as strings,
 * with no setter or constructor that assigns them.
 */
package com.calsalio.hisap.model.menu;

import java.io.Serializable;

/**
 * 食材
 */
public class MenuStuffBean implements Serializable {
    private String stuffName;
    private String stuffDosage;
    private String stuffType;

    public String getStuffName() {
        return stuffName;
    }

    public String getStuffDosage() {
        return stuffDosage;
    }

    public String getStuffType() {
        return stuffType;
    }
}
