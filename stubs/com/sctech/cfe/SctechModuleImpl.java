// Stand-in for the Sctech CFE WiFi-config module (vendor library, not served by any
// registry). No chip listens here: it keeps the SSID/password and whether a configuration is
// running. Module id 8 is this stand-in's own (the vendor's id is nowhere in the tree); a product
// with moduleId 8 from the cloud stand-in is configured through it.
package com.sctech.cfe;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class SctechModuleImpl implements WiFiModuleFactory {
    private final Context context;
    private String ssid;
    private String password;
    private volatile boolean running;

    public SctechModuleImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void setSSIDPassword(String password) {
        this.password = password;
    }

    @Override
    public void startConfig() throws Exception {
        if (context == null || ssid == null || password == null) {
            throw new Exception("SctechModuleImpl: ssid or password not set");
        }
        running = true;
    }

    @Override
    public void stopConfig() {
        running = false;
    }

    @Override
    public int getModuleId() {
        return 8;
    }
}
