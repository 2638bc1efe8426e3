// Stand-in for MediaTek's Elian smart-connection native library (not served by a registry). No
// native code and no device are here: it loads nothing and only keeps the connection state.
package com.mediatek.elian;

public class ElianNative {

    private boolean initialised;
    private boolean sending;

    public static boolean LoadLib() {
        return true;
    }

    public void InitSmartConnection(String target, int flag, int mode) {
        initialised = true;
    }

    public void StartSmartConnection(String ssid, String password, String key) {
        sending = initialised;
    }

    public void StopSmartConnection() {
        sending = false;
    }

    public int GetLibVersion() {
        return 0;
    }

    public int GetProtoVersion() {
        return 0;
    }
}
