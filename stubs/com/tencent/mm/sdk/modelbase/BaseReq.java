// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq); not the real SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** the caller's id for this request; its response carries it back */
    public String transaction;
}
