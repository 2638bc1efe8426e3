package com.calsalio.device.logic.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个家（house）下的房间
 */
public class HousesEntity implements Serializable {
    private List<RoomsEntity> rooms;

    public List<RoomsEntity> getRooms() {
        return rooms;
    }
}
