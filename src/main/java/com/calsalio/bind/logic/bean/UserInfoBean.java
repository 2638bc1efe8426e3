/*
 * Holds the current user's ID; read-only here.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * 当前用户
 */
public class UserInfoBean implements Serializable {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
