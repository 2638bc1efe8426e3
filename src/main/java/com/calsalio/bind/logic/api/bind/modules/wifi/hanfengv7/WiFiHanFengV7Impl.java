/*
 * Keeps an SSID, a password and a Context, and starts or stops the MulticastSmartLinker singleton
 * with them, reporting module id 24.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

public class WiFiHanFengV7Impl implements WiFiModuleFactory {


    public static final int MODULE_ID = 24;
    /**
     * getModuleId returns only MODULE_ID; neither of these two ids is returned by this class.
     */
    public static final int OTHER_MODULE_ID = 29;
    public static final int ALT_MODULE_ID = 11;

    private String ssid;
    private String ssidPassword;
    private Context context;

    public WiFiHanFengV7Impl(Context cxt) {
        this.context = cxt;
    }

    @Override
    public void setSSID(String ssid) {
        this.ssid = ssid;

    }

    @Override
    public void setSSIDPassword(String ssidPassword) {
        this.ssidPassword = ssidPassword;

    }

    @Override
    public void startConfig() throws Exception {
        // No checks are made here: the setters must run first or null values are passed on, and a
        // null context throws when getApplicationContext is called.
        MulticastSmartLinker.getInstance()
                .start(context.getApplicationContext(), ssidPassword, ssid);

    }

    @Override
    public void stopConfig() {

        MulticastSmartLinker.getInstance().stop();
        if (context != null)
        {

        }

    }

    @Override
    public int getModuleId() {
        return MODULE_ID;
    }

    public static WiFiHanFengV7Impl create(Context cxt) {
        return new WiFiHanFengV7Impl(cxt);
    }
}
