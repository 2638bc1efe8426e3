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
    private List<MenuStepBean> stepList;
    private List<MenuStuffBean> stuffList;
    private List<DeviceBean> deviceList;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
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

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(String cookingTime) {
        this.cookingTime = cookingTime;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<MenuStepBean> getStepList() {
        return stepList;
    }

    public void setStepList(List<MenuStepBean> stepList) {
        this.stepList = stepList;
    }

    public List<MenuStuffBean> getStuffList() {
        return stuffList;
    }

    public void setStuffList(List<MenuStuffBean> stuffList) {
        this.stuffList = stuffList;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}
