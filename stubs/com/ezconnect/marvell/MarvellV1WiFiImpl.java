// Stand-in for the Marvell EZConnect v1 WiFi-config module (vendor library, not served by any
// registry). No chip listens here: it keeps the SSID/password and whether a configuration is
// running. Module id 12 is this stand-in's own (the vendor's id is nowhere in the tree, and 1 is the
// built-in BLE module's); a product with moduleId 12 from the cloud stand-in is configured through it.
package com.ezconnect.marvell;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class MarvellV1WiFiImpl implements WiFiModuleFactory {
    private final Context context;
    private String ssid;
    private String password;
    private volatile boolean running;

    public MarvellV1WiFiImpl(Context context) {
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
            throw new Exception("MarvellV1WiFiImpl: ssid or password not set");
        }
        running = true;
    }

    @Override
    public void stopConfig() {
        running = false;
    }

    @Override
    public int getModuleId() {
        return 12;
    }
}
