/*
 * Keeps one shared instance that passes translation lookups to a listener set from outside.
 * translate returns null until a listener is set, and also returns null for a null or empty key,
 * so callers must handle null.
 */
package com.calsalio.hetloginuisdk.language;

import android.text.TextUtils;

public class HeTLanguageSDK {

    private static HeTLanguageSDK instance = null;
    private IAgreementListener agreementListener;

    public static HeTLanguageSDK getInstance() {
        if (instance == null) {
            synchronized (HeTLanguageSDK.class) {
                if (instance == null) {
                    instance = new HeTLanguageSDK();
                }
            }
        }
        return instance;
    }


    /**
     * The key goes to the listener unchanged, and whatever the listener returns, null included, is
     * returned as it is.
     */
    public String translate(String key) {
        if (agreementListener != null && !TextUtils.isEmpty(key)) {
            return agreementListener.translate(key);
        }
        return null;
    }

    public void setAgreementListener(IAgreementListener agreementListener) {
        this.agreementListener = agreementListener;
    }
}
