/*
 * Contract for the WiFi steps of AP provisioning: scanning, connecting to a given network, and
 * returning to the router whose name and password are set through the two setters.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.help;

/**
 * 设备热点配网所需的WiFi操作：ssid/password为路由器的名称和密码
 */
public interface WiFiHelper {

    void setSsid(String ssid);

    void setPassword(String password);

    void startScan(OnWiFiScanListener listener);

    void connect(String ssid, String password, OnWiFiConnectListener listener);

    /**
     * 切换回路由器
     */
    void switchToRouter();

    /**
     * 取消正在进行的扫描和连接
     */
    void cancel();

    void release();
}
