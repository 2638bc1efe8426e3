/*
 * Read-only house holding its id and room list; rooms stays null unless the source supplies it.
 */
package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个家（house）下的房间
 */
public class HousesEntity implements Serializable {
    private int houseId;
    private List<RoomsEntity> rooms;

    public int getHouseId() {
        return houseId;
    }

    public List<RoomsEntity> getRooms() {
        return rooms;
    }
}
