/*
 * Gson model of the token reply parsed in getWeiXinAccessToken. Only access_token can be changed
 * after parsing.
 */
package com.calsalio.thirdlogin.model;

import java.io.Serializable;

/**
 * 微信授权凭证(sns/oauth2/access_token)
 */
public class WXAuthModel implements Serializable {
    /**
     * Names match the JSON keys Gson maps.
     */
    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    @Override
    public String toString() {
        return "WXAuthModel{access_token='" + access_token + "', openid='" + openid + "', unionid='" + unionid + "'}";
    }
}
