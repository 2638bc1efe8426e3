/*
 * Named config value; only value has a getter, name none.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 按名称查询的配置值（设备终端配置表的json文本）
 */
public class DigitalBean implements Serializable {
    private String name;
    private String value;

    public String getValue() {
        return value;
    }
}
