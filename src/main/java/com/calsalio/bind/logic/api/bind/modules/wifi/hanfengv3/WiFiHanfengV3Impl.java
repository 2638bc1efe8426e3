/*
 * Wraps a HanfengV3Module, built from the given Context, behind WiFiModuleFactory. The setters
 * keep their own copies and forward them to the module, startConfig checks state and then starts
 * the module, and stopConfig stops it. Call setSSIDPassword before startConfig, because
 * startConfig throws while the password is still null.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;
import com.calsalio.log.Logc;

public class WiFiHanfengV3Impl implements WiFiModuleFactory {
    /**
     * getModuleId returns this value.
     */
    public static final int MODULE_ID = 25;
    public static final int VERSION = 3;
    private HanfengV3Module module = null;
    private String ssid;
    private String ssidPassword;

    public WiFiHanfengV3Impl(Context context) {
        module = new HanfengV3Module(context);
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
        if (module != null) {
            module.setSSID(ssid);
        }
    }

    @Override
    public void setSSIDPassword(String ssidPassword) {
        this.ssidPassword = ssidPassword;
        if (module != null) {
            module.setSSIDPassword(ssidPassword);
        }
    }

    @Override
    public void startConfig() throws Exception {
        if (module == null) {
            throw new Exception("hanfeng v3 module init failed.");
        }
        // Only null is rejected: an empty password passes, and the SSID is not checked here at
        // all.
        if (ssidPassword == null) {
            throw new Exception("WiFi's password is null");
        }
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu## WiFiHanfengV3Impl.startConfig ssid=" + ssid);
        module.startConfig();

    }

    @Override
    public void stopConfig() {
        if (module != null) {
            module.stopConfig();
        }
    }

    @Override
    public int getModuleId() {
        return MODULE_ID;
    }

    /**
     * Static factory with the same effect as the constructor.
     */
    public static WiFiHanfengV3Impl create(Context cxt) {
        return new WiFiHanfengV3Impl(cxt);
    }
}
