/*
 * Holds one string value of a cloud parameter; read-only here.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * 按名称取得的云端参数值
 */
public class ParamValueBean implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }
}
