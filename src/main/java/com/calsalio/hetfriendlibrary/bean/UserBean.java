/*
 * Read-only profile of a user found by account: id, name, avatar, sex code and city, all Strings
 * with no setters.
 */
package com.calsalio.hetfriendlibrary.bean;

import java.io.Serializable;

/**
 * 按账号查到的用户：/v1/user/getUserByAccount返回的资料
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String avatar;
    /**
     * 1 男，2 女
     */
    private String sex;
    private String city;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the raw code described on the field, not a display label.
     */
    public String getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }
}
