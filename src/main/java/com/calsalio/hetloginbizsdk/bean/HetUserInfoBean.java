/*
 * User profile stored both as an ActiveAndroid table row and as a Serializable object. Each
 * @Column maps a field to the same-named column of table HetUserInfoBean. Extending Model supplies
 * ActiveAndroid's save, delete and id. Plain getters and setters are the only behavior. All values
 * are Strings, including numeric ones like weight and height, so parsing and validation are left
 * to callers.
 */
package com.calsalio.hetloginbizsdk.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 用户信息：云端/user/get返回的资料，登录后存ACache和数据库
 */
@Table(name = "HetUserInfoBean")
public class HetUserInfoBean extends Model implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "userId")
    private String userId;
    /**
     * thirdLogin and updateUserInfo in HetLoginCommApi read userName from this bean.
     */
    @Column(name = "userName")
    private String userName;
    @Column(name = "email")
    private String email;
    /**
     * Setting phone alone does not change type; the two fields are independent here.
     */
    @Column(name = "phone")
    private String phone;
    /**
     * 1 男，2 女
     */
    @Column(name = "sex")
    private String sex;
    /**
     * yyyy-MM-dd
     */
    @Column(name = "birthday")
    private String birthday;
    /**
     * 克
     */
    @Column(name = "weight")
    private String weight;
    /**
     * 厘米
     */
    @Column(name = "height")
    private String height;
    /**
     * Holds the avatar location as a String; uploadAvatar in HetLoginCommApi returns the new one
     * as its data.
     */
    @Column(name = "avatar")
    private String avatar;
    /**
     * 省-市
     */
    @Column(name = "city")
    private String city;
    /**
     * 登录类型：1微信 2微博 3QQ/手机 4邮箱 5短信
     */
    @Column(name = "type")
    private String type;
    /**
     * Together with type, identifies a third-party login; HetLoginCommApi.thirdLogin sends both.
     */
    @Column(name = "thirdId")
    private String thirdId;
    /**
     * Stored as an arbitrary String; no format is enforced here.
     */
    @Column(name = "loginTime")
    private String loginTime;
    /**
     * "0" 未设置密码
     */
    @Column(name = "isSetPwd")
    private String isSetPwd;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Returns the raw flag, which must be compared as the String "0", not as a number or boolean.
     */
    public String getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(String isSetPwd) {
        this.isSetPwd = isSetPwd;
    }
}
