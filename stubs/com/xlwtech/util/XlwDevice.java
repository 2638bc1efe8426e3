// Stand-in for the XLW WiFi module's smart-config library (not served by a registry). There is no
// module here to hear the configuration, so it only keeps whether a configuration is running.
package com.xlwtech.util;

public class XlwDevice {

    private static final XlwDevice INSTANCE = new XlwDevice();

    private volatile boolean running;

    public static XlwDevice getInstance() {
        return INSTANCE;
    }

    /**
     * @return 0 when the configuration started
     */
    public int SmartConfigStart(String ssid, String password, int timeoutMillis) {
        running = ssid != null;
        return running ? 0 : -1;
    }

    public void SmartConfigStop() {
        running = false;
    }

    public String GetLibraryVersion() {
        return "stand-in";
    }
}
