/*
 * Read-only record of one friend: id, name, avatar, and the count of devices shared with them.
 */
package com.calsalio.hetfriendlibrary.bean;

import java.io.Serializable;

/**
 * 好友：/v1/friend/list返回的一项，authDeviceCount为共享给该好友的设备数
 */
public class FriendBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String friendId;
    private String friendName;
    private String avatar;
    /**
     * Kept as a String, so callers must parse it before doing arithmetic or comparing it as a
     * number.
     */
    private String authDeviceCount;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthDeviceCount() {
        return authDeviceCount;
    }
}
