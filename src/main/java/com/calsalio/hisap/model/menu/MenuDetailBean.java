/*
 * Serializable holder for one recipe's detail: id, name, cover, collect and view counts, intro,
 * cooking time and tips, plus lists of steps, ingredients and devices. Only name and deviceList
 * have setters in this class; the other fields have no setter or constructor here, so they hold
 * their Java defaults unless filled by reflection-based deserialization.
 */
package com.calsalio.hisap.model.menu;

import com.calsalio.basic.model.DeviceBean;
import java.io.Serializable;
import java.util.List;

/**
 * 菜谱详情
 */
public class MenuDetailBean implements Serializable {
    private int menuId;
    private String name;
    private String cover;
    private int collect;
    private int views;
    private String intro;
    private String cookingTime;
    private String tips;
    /**
     * Any of the three lists may be null; each getter returns the stored list itself, not a copy.
     */
    private List<MenuStepBean> stepList;
    private List<MenuStuffBean> stuffList;
    private List<DeviceBean> deviceList;

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public int getCollect() {
        return collect;
    }

    public int getViews() {
        return views;
    }

    public String getIntro() {
        return intro;
    }

    public String getCookingTime() {
        return cookingTime;
    }

    public String getTips() {
        return tips;
    }

    public List<MenuStepBean> getStepList() {
        return stepList;
    }

    public List<MenuStuffBean> getStuffList() {
        return stuffList;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}
