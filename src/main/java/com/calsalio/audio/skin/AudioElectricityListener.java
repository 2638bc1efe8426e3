package com.calsalio.audio.skin;

/**
 * 电量接口
 */
public interface AudioElectricityListener {
    /**
     * 正常电量
     */
    void onNormalElectricity();

    /**
     * 低电量，提醒用户充电
     */
    void onLowElectricity();
}
