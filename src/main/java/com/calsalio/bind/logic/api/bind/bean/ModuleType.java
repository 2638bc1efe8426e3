/*
 * Module kinds a device bind can use: WiFi, BLE, AP or gateway.
 */
package com.calsalio.bind.logic.api.bind.bean;

/**
 * 绑定所用的模组类型
 */
public enum ModuleType {
    WIFI, BLE, AP, GATEWAY
}
