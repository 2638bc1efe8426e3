package com.calsalio.xlw;

import android.util.Log;

import com.xlwtech.util.XlwDevice;

public class XlwManager {

    private String ssid;
    private String password;

    /**
     * Gets ssid.
     *
     * @return the ssid
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * Sets ssid.
     *
     * @param ssid the ssid
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Gets password.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets password.
     *
     * @param password the password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 启动配网
     */
    public void startConfig() {
        int result = XlwDevice.getInstance().SmartConfigStart(ssid, password, 60 * 1000);
        Log.i("uu", "XlwManager.startConfig..... " + result);
        Log.i("uu", "XlwManager.startConfig ssis:" + ssid);
        Log.i("uu", "XlwManager version = " + XlwDevice.getInstance().GetLibraryVersion());
    }

    /**
     * 停止配网
     */
    public void stopConfig() {
        XlwDevice.getInstance().SmartConfigStop();
        Log.i("uu", "XlwManager.stopConfig.");
    }
}
