/*
 * Holds the access and refresh tokens of a login. It is Serializable so TokenManager can store it
 * in ACache as an object.
 */
package com.calsalio.basic.data.api.token.model;

import java.io.Serializable;

/**
 * 登录授权信息
 */
public class AuthModel implements Serializable {
    /**
     * Api sends refreshToken to get new tokens, and signed requests send accessToken.
     */
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "AuthModel{accessToken='" + accessToken + "', refreshToken='" + refreshToken + "'}";
    }
}
