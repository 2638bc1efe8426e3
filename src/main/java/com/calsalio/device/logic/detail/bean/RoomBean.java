/*
 * Top of the room list response: each family holds houses, and each house holds rooms.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 房间列表接口返回的家庭，含其下的家（houses）
 */
public class RoomBean implements Serializable {
    private List<HousesEntity> houses;

    public List<HousesEntity> getHouses() {
        return houses;
    }
}
