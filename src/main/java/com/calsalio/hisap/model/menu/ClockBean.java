/*
 * Holds one cooking timer: the recipe id, a name that can be changed, start time as text, length
 * in minutes, and bell. clockId has no getter.
 */
package com.calsalio.hisap.model.menu;

import java.io.Serializable;

/**
 * 烹饪闹钟
 */
public class ClockBean implements Serializable {
    private int clockId;
    private int menuId;
    private String name;
    private String startTime;
    private int minutes;
    private String bell;

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getBell() {
        return bell;
    }

}
