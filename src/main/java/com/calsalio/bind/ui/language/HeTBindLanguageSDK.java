/*
 * Holds one shared language module that forwards two lookups to callbacks the host app registers:
 * the current system language code goes to the IBindHelpLinstener, and a device-name JSON string
 * goes to the ITransDevName. getInstance creates the instance lazily with a double-checked lock.
 * Each lookup returns null until its callback is set, or when its input is empty.
 */
package com.calsalio.bind.ui.language;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言模块
 */

public class HeTBindLanguageSDK {
    private static HeTBindLanguageSDK instance = null;

    public static HeTBindLanguageSDK getInstance() {
        if (instance == null) {
            synchronized (HeTBindLanguageSDK.class) {
                if (instance == null)
                    instance = new HeTBindLanguageSDK();
            }
        }
        return instance;
    }


    private IBindHelpLinstener bindHelpListener;// 绑定语言
    private ITransDevName transDevName;// 设备名称

    public String getCurrentLanguageName() {
        String lang = Locale.getDefault().getLanguage();
        // The locale's language code, such as "en" or "zh", is passed to the listener unchanged,
        // and the listener's answer is returned as is.
        if (bindHelpListener != null && !TextUtils.isEmpty(lang)) {
            return bindHelpListener.translateLanguage(lang);
        }
        return null;
    }


    public void setBindHelpListener(IBindHelpLinstener bindHelpListener) {
        this.bindHelpListener = bindHelpListener;
    }

    public void setTransDevName(ITransDevName transDevName) {
        this.transDevName = transDevName;
    }

    public String translateDevName(String json) {
        // Returns null, without calling the callback, when no callback is set or the JSON is null
        // or empty.
        if (this.transDevName != null && !TextUtils.isEmpty(json)) {
            return transDevName.translateDevName(json);
        }
        return null;
    }

}
