/*
 * Adapts XlwManager to WiFiModuleFactory so the binding logic can run smart Wi-Fi configuration
 * through it under module id 6. The SSID and password set here are kept locally and passed on to
 * the manager. startConfig throws unless a password was set first.
 */
package com.calsalio.xlw;

import android.content.Context;
import android.util.Log;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class XlwModuleImpl implements WiFiModuleFactory {

    private static final String LOG_TAG = "uu.xlw";

    private String ssid;
    private String ssidPassword;

    /**
     * Created with the object, before the constructor body runs, so the null checks below pass
     * unless the field is reassigned.
     */
    XlwManager manager = new XlwManager();

    /**
     * Instantiates a new Xlw module.
     *
     * @param context the context
     */
    public XlwModuleImpl(Context context) {
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
        if (manager != null) {
            manager.setSsid(ssid);
        }
    }

    @Override
    public void setSSIDPassword(String password) {
        ssidPassword = password;
        if (manager != null) {
            manager.setPassword(password);
        }
    }

    @Override
    public void startConfig() throws Exception {
        if (manager == null) {
            throw new Exception("XlwModuleImpl module init failed.");
        }
        // Only null is rejected: an empty password string, or a null SSID, still goes on to the
        // manager.
        if (ssidPassword == null) {
            throw new Exception("WiFi's password is null");
        }
        Log.i(LOG_TAG, "uu## XlwModuleImpl.startConfig ssid=" + ssid);
        manager.startConfig();
    }

    @Override
    public void stopConfig() {
        if (manager != null) {
            manager.stopConfig();
        }
    }

    @Override
    public int getModuleId() {
        // Returns the fixed id 6 for this module.
        return 6;
    }
}
