/*
 * Serializable pair of description strings, one for the tight type and one for the dry/oil type,
 * with plain accessors and no logic. toString quotes both values, so an unset one prints as
 * 'null'.
 */
package com.calsalio.audioskin.mode;

import java.io.Serializable;

public class SkinTypeDescModel implements Serializable {
    private String tightTypeDesc;
    private String dryOilTypeDesc;

    public String getTightTypeDesc() {
        return tightTypeDesc;
    }

    public void setTightTypeDesc(String tightTypeDesc) {
        this.tightTypeDesc = tightTypeDesc;
    }

    public String getDryOilTypeDesc() {
        return dryOilTypeDesc;
    }

    public void setDryOilTypeDesc(String dryOilTypeDesc) {
        this.dryOilTypeDesc = dryOilTypeDesc;
    }

    @Override
    public String toString() {
        return "SkinTypeDescModel{" +
                "tightTypeDesc='" + tightTypeDesc + '\'' +
                ", dryOilTypeDesc='" + dryOilTypeDesc + '\'' +
                '}';
    }
}
