/*
 * Front end for smartlink sending: turns the SSID and password into UTF-8 bytes and passes them,
 * with an empty extra block, to the shared EasyLinkCore instance, which also holds the message
 * callback.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.callback.IConfigCallback;

import java.nio.charset.Charset;

/**
 * smartlink对外接口：把路由器ssid和密码交给EasyLinkCore循环发送
 */
public class EasyLinkApi {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Context context;
    private EasyLinkCore core;

    public EasyLinkApi(Context context) {
        this.context = context;
        core = EasyLinkCore.getInstance();
    }

    public void setConfigCallback(IConfigCallback callback) {
        core.setConfigCallback(callback);
    }

    public void startTransmit(String ssid, String password) {
        // A null SSID or password is sent as a zero-length field instead of throwing.
        core.startTransmit(ssid == null ? new byte[0] : ssid.getBytes(UTF8),
                password == null ? new byte[0] : password.getBytes(UTF8), new byte[0]);
    }

    public void stopTransmit() {
        core.stop();
    }

    public void release() {
        // Clears the callback on the shared core but does not stop sending; stopTransmit does
        // that.
        core.setConfigCallback(null);
        context = null;
    }
}
