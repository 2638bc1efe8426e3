/*
 * Adapts SnifferSmartLinker to a config-style interface: the setters write the inherited mSsid and
 * mPassword, startConfig calls start with the password, and stopConfig calls the parent stop and
 * logs.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3;

import android.content.Context;
import android.util.Log;

public class HanfengV3Module extends SnifferSmartLinker {
    public HanfengV3Module(Context context) {
        super(context);
    }

    public void setSSID(String ssid) {
        mSsid = ssid;
    }

    public void setSSIDPassword(String ssidPassword) {
        mPassword = ssidPassword;
    }

    public void startConfig() throws Exception {
        start(mPassword);
    }

    public void stopConfig() {
        super.stop();
        Log.i(TAG, "停止扫描...");
    }
}
