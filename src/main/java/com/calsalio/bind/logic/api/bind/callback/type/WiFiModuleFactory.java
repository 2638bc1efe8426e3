/*
 * Extends the shared start, stop and id contract with router credentials.
 */
package com.calsalio.bind.logic.api.bind.callback.type;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;

/**
 * WiFi配网模组：配网前先设置路由器的ssid和密码
 */
public interface WiFiModuleFactory extends BaseFactory {

    void setSSID(String ssid);

    void setSSIDPassword(String password);
}
