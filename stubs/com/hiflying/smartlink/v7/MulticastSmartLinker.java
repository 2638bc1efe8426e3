// Stand-in for HanFeng (hiflying) smart-link v7 (not served by a registry). No module listens here:
// it keeps whether a configuration is running.
package com.hiflying.smartlink.v7;

import android.content.Context;

public class MulticastSmartLinker {

    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

    private volatile boolean running;

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }

    public void start(Context context, String password, String ssid) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        running = true;
    }

    public void stop() {
        running = false;
    }
}
