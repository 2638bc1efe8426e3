// Stand-in for the WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg.SendAuth); not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** sign-in request: the scope asked for and the caller's state, which the response echoes */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** sign-in response: code is the authorization the app exchanges for an access token */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
