/*
 * Two-int command payload made of a part code and an update flag, both zero until set; toString
 * prints them unquoted as part=... and updateFlag=....
 */
package com.calsalio.audioskin.mode;

/**
 * 发送命令
 */
public class WaterOilControlDataModel {
    private int part;
    private int updateFlag;

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    @Override
    public String toString() {
        return "WaterOilControlDataModel{" +
                "part=" + part +
                ", updateFlag=" + updateFlag +
                '}';
    }
}
