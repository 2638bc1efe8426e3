/*
 * Keeps one shared, optional ITransDevName hook that translates device names for display.
 */
package com.calsalio.device.language;

import android.text.TextUtils;

/**
 * 设备语言sdk
 */

public class HeTDeviceLanguageSDK {
    private ITransDevName transDevName;
    private static HeTDeviceLanguageSDK instance = null;

    public static HeTDeviceLanguageSDK getInstance() {
        if (instance == null) {
            synchronized (HeTDeviceLanguageSDK.class) {
                if(instance == null)
                {
                    instance = new HeTDeviceLanguageSDK();
                }
            }
        }
        return instance;
    }

    public void setTransDevName(ITransDevName transDevName) {
        this.transDevName = transDevName;
    }

    //翻译要显示的设备名称
    public String transDevName(String devName) {
        String returnName = null;
        // Returns null rather than the input when no translator is set or the name is null or
        // empty; otherwise the translator's result is returned as is.
        if(transDevName!=null&& !TextUtils.isEmpty(devName)) {
            returnName = transDevName.onTransName(devName);
        }
        return returnName;
    }
}
