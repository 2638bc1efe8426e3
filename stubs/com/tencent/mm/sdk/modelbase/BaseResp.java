// Stand-in for the WeChat SDK's response base (com.tencent.mm.sdk.modelbase.BaseResp); not the real SDK.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 ok, -2 cancelled by the user, -4 authorization refused */
    public int errCode;
    public String errStr;
    public String transaction;
}
