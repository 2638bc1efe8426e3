/*
 * ActiveAndroid row for a router's BSSID, name and password. Each @Column field maps to one column
 * of the SSidInfoBean table. The two-argument constructor leaves the BSSID null, and no getter for
 * the BSSID is defined here.
 */
package com.calsalio.bind.logic.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 路由器信息（BSSID、名称、密码），按BSSID保存在数据库
 */
@Table(name = "SSidInfoBean")
public class SSidInfoBean extends Model implements Serializable {

    @Column(name = "bssid")
    private String bssid;
    @Column(name = "ssid")
    private String ssid;
    @Column(name = "pass")
    private String pass;

    /**
     * ActiveAndroid uses the no-argument constructor when it builds objects from database rows.
     */
    public SSidInfoBean() {
    }

    public SSidInfoBean(String ssid, String pass) {
        this.ssid = ssid;
        this.pass = pass;
    }

    /**
     * Used when the BSSID is known, so the row can be stored under it.
     */
    public SSidInfoBean(String bssid, String ssid, String pass) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.pass = pass;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPass() {
        return pass;
    }
}
