/*
 * Holds one process-wide, optional IMsgTranslate, created lazily through the nested holder class.
 * translate returns its input unchanged until a translator is set, and it passes null or empty
 * strings straight through.
 */
package com.calsalio.message.sdk.language;

import android.text.TextUtils;

public class HetMsgTransManager {

    private IMsgTranslate translator;

    private static class HetMsgTransManagerHolder {
        private static final HetMsgTransManager INSTANCE= new HetMsgTransManager();
    }

    private HetMsgTransManager() {}

    public static HetMsgTransManager getInstance() {
        return HetMsgTransManagerHolder.INSTANCE;
    }

    public void setTranslator(IMsgTranslate translator) {
        this.translator = translator;
    }

    public String translate(String source) {
        return translator == null || TextUtils.isEmpty(source) ? source : translator.translate(source);
    }
}
