/*
 * Implements WiFiModuleFactory with no behaviour: the setters and config start and stop do
 * nothing, and getModuleId always reports 0.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;

public class WiFiModuleImpl implements WiFiModuleFactory {

    @Override
    public void setSSID(String ssid) {

    }

    @Override
    public void setSSIDPassword(String ssidPassword) {

    }

    @Override
    public void startConfig() throws Exception {

    }

    @Override
    public void stopConfig() {

    }

    @Override
    public int getModuleId() {
        return 0;
    }
}
