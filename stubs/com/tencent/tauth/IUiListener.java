// Stand-in for the QQ SDK's callback (com.tencent.tauth.IUiListener); not the real SDK.
package com.tencent.tauth;

public interface IUiListener {
    /** response is a JSONObject */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
