/*
 * Gson model of a Weibo user, parsed in HetThirdLoginApi.getSinaUserInfo. It has getters only.
 */
package com.calsalio.thirdlogin.model;

/**
 * 新浪微博用户信息(users/show.json)
 */
public class SinaUserInfo {
    /**
     * Snake_case names mirror the JSON keys, so Gson maps them without annotations.
     */
    private String idstr;
    private String screen_name;
    private String profile_image_url;
    /**
     * m 男，f 女
     */
    private String gender;
    private String province;
    private String city;

    public String getIdstr() {
        return idstr;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
