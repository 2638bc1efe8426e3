/*
 * Passes a router SSID and password to an EcoBaoManager and starts or stops its scan. The manager
 * is created only inside setSSIDPassword, so that call must come before startConfig, which throws
 * while the manager is missing. An SSID set before the manager exists is kept in a field and
 * handed over when the manager is created; one set later goes straight to the manager.
 */
package com.calsalio;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;
import com.calsalio.log.Logc;
import com.tordalia.simpleconfiglib.EcoBaoManager;

public class RealtekModuleImpl implements WiFiModuleFactory {
    Context context;
    private static final String TAG = "uu.realtek";

    public RealtekModuleImpl(Context context) {
        this.context = context;
    }

    private EcoBaoManager smartConfigManager;

    private String password;
    private String ssid;

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
        // Before setSSIDPassword has run there is no manager, so the SSID is only stored here and
        // setSSIDPassword forwards it later.
        if (smartConfigManager != null)
            smartConfigManager.setSsid(ssid);
    }

    @Override
    public void setSSIDPassword(String password) {
        this.password = password;
        // The manager is created only here, so an SSID set before this call is kept in the field
        // and passed to the manager when it is created.
        if (smartConfigManager == null) {
            smartConfigManager = new EcoBaoManager(context);
            if (ssid != null)
                smartConfigManager.setSsid(ssid);
        }
        if (smartConfigManager != null)
            smartConfigManager.setPassword(password);
    }

    @Override
    public void startConfig() throws Exception {
        // Both checks throw instead of scanning: a missing manager means setSSIDPassword was never
        // called, and a null password means it was called with null.
        if (smartConfigManager == null) {
            throw new Exception("ecoBaoManager module init failed.");
        } else if (this.password == null) {
            throw new Exception("WiFi's password is null");
        }
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI,"uu## ecoBaoManager.startConfig ssid=" + ssid);
        smartConfigManager.startScan();
    }

    @Override
    public void stopConfig() {
        if (smartConfigManager != null) {
            smartConfigManager.stop();
        }
    }

    @Override
    public int getModuleId() {
        return 4;
    }
}
