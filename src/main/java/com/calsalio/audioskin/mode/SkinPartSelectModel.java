/*
 * Pairs a part name with an int icon id. Both are set through setters that return this, e.g. new
 * SkinPartSelectModel().setPartName(name).setPartIconId(id). The name is null and the id 0 until
 * set.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class SkinPartSelectModel implements Serializable{
    private String partName;

    private int partIconId;

    public String getPartName() {
        return partName;
    }

    public SkinPartSelectModel setPartName(String partName) {
        this.partName = partName;
        return this;
    }

    public int getPartIconId() {
        return partIconId;
    }

    public SkinPartSelectModel setPartIconId(int partIconId) {
        this.partIconId = partIconId;
        return this;
    }

    @Override
    public String toString() {
        return "SkinPartSelectModel{" +
                "partName='" + partName + '\'' +
                ", partIconId=" + partIconId +
                '}';
    }
}
