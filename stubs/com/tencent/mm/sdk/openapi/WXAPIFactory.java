// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory and the WeChat app behind it); not the
// real SDK. There is no WeChat app here: the stand-in plays it. A registered API answers each request it is
// handed the way WeChat does, by starting the app's <package>.wxapi.WXEntryActivity with the answer:
// - SendAuth.Req: the user agrees; Resp(errCode 0, state = the request's state, code = an authorization made
//   from the app id, scope and state: "wxcode-<appId>-<scope>-<state>");
// - SendMessageToWX.Req: shared; BaseResp(errCode 0), the message is kept as lastShared.
// An API whose app id was not registered sends nothing (sendReq returns false).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WXAPIFactory {
    private static final String EXTRA_RESP_ID = "_wxapi_stand_in_resp_id";
    private static final Map<Integer, BaseResp> ANSWERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** the message of the last share request WeChat was handed */
    public static volatile WXMediaMessage lastShared;
    /** the scene (chat or moments) of the last share request */
    public static volatile int lastSharedScene;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = !TextUtils.isEmpty(appId) && appId.equals(this.appId);
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered) {
                return false;
            }
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = auth.state;
                authResp.code = "wxcode-" + appId + "-" + auth.scope + "-" + auth.state;
                resp = authResp;
            } else if (req instanceof SendMessageToWX.Req) {
                lastShared = ((SendMessageToWX.Req) req).message;
                lastSharedScene = ((SendMessageToWX.Req) req).scene;
                resp = new BaseResp();
            } else {
                return false;
            }
            resp.errCode = 0;
            resp.transaction = req.transaction;
            int id = NEXT_ID.incrementAndGet();
            ANSWERS.put(id, resp);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_RESP_ID, id);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp = intent == null ? null : ANSWERS.remove(intent.getIntExtra(EXTRA_RESP_ID, -1));
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
