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

    public void setStuffName(String stuffName) {
        this.stuffName = stuffName;
    }

    public String getStuffDosage() {
        return stuffDosage;
    }

    public void setStuffDosage(String stuffDosage) {
        this.stuffDosage = stuffDosage;
    }

    public String getStuffType() {
        return stuffType;
    }
}
