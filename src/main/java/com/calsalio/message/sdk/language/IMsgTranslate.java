/*
 * Hook that maps message text to display text, called by HetMsgTransManager.
 */
package com.calsalio.message.sdk.language;

public interface IMsgTranslate {
    String translate(String source);
}
