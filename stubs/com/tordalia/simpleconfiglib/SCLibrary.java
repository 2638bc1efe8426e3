// Stand-in for the Realtek simple-config library (not served by a registry). No device listens
// here: it keeps the profile that the caller builds and whether sending is on, and reads the
// phone's IP from WifiManager.
package com.tordalia.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SCLibrary {

    public static int configTimeout;
    public static int sendInterval;
    public static int sendRounds;
    public static int packetRepeat;

    private Context context;
    private String ssid;
    private String password;
    private String targetSsid;
    private String targetKey;
    private int ipAddress;
    private String profile;
    private boolean sending;

    public void init() {
        sending = false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTargetSsid(String targetSsid) {
        this.targetSsid = targetSsid;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public int getIpAddress() {
        if (context == null) {
            return 0;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null || manager.getConnectionInfo() == null ? 0 : manager.getConnectionInfo().getIpAddress();
    }

    public void setIpAddress(int ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void prepare() {
        profile = null;
    }

    /**
     * The profile leaves out password and targetKey, which are stored but never read here, while
     * the Realtek library's profile is what carries the network's credentials to the device.
     */
    public void buildProfile() {
        profile = ssid + "\n" + targetSsid + "\n" + ipAddress;
    }

    public void startConfig() {
        sending = profile != null;
    }

    public void stopConfig() {
        sending = false;
    }

    public void release() {
        sending = false;
        profile = null;
        context = null;
    }
}
