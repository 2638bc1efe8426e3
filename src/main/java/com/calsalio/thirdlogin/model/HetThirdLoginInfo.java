/*
 * Serializable holder of a third-party user's profile. Gson fills it from the WeChat user-info
 * reply in HetThirdLoginApi.getWeiXinUserInfo, and the setters can fill it too.
 */
package com.calsalio.thirdlogin.model;

import java.io.Serializable;

/**
 * 第三方登录得到的用户信息；type：1微信 2新浪微博 3QQ
 */
public class HetThirdLoginInfo implements Serializable {
    /**
     * Field names match the JSON keys Gson reads, so renaming one breaks the mapping.
     */
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;
    /**
     * Kept as the string received; no conversion is done here.
     */
    private String sex;
    private String city;
    private String province;
    private String type;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists every field, printing null ones as 'null'.
        return "HetThirdLoginInfo{openid='" + openid + "', unionid='" + unionid + "', nickname='" + nickname
                + "', headimgurl='" + headimgurl + "', sex='" + sex + "', city='" + city + "', province='"
                + province + "', type='" + type + "'}";
    }
}
