/*
 * Read-only result of an account lookup before sharing, holding display name, avatar and share
 * state.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 按账号查到的分享对象；share：1可分享，2已分享
 */
public class DeviceShareUserBean implements Serializable {
    private String userName;
    private String avatar;
    private int share;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getShare() {
        return share;
    }
}
