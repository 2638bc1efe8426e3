// Stand-in for HanFeng (hiflying) smart-link v3's SnifferSmartLinker (not served by a registry),
// under the name the module code uses. No module listens here: it keeps the ssid and password and
// whether a configuration is running.
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3;

import android.content.Context;

public class SnifferSmartLinker {

    protected static final String TAG = "SnifferSmartLinker";

    protected String mSsid;
    protected String mPassword;
    private Context context;
    private volatile boolean running;

    public SnifferSmartLinker(Context context) {
        this.context = context;
    }

    public void start(String password) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        mPassword = password;
        running = true;
    }

    public void stop() {
        running = false;
    }
}
