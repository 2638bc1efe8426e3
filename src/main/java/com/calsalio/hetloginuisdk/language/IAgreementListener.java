/*
 * Callback that turns a key into a translated string for HeTLanguageSDK.
 */
package com.calsalio.hetloginuisdk.language;

public interface IAgreementListener {

    String translate(String key);

}
