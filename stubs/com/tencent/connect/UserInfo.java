// Stand-in for the QQ SDK's user-info request (com.tencent.connect.UserInfo); not the real SDK.
// There is no QQ server here: a token with an open id answers (on the main thread) the profile of that
// user {"ret":0,"nickname":"QQ<last 6 of open id>","gender":"男","figureurl_qq_2":""}; a token without
// one gets UiError 100030 "not signed in".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = token == null ? null : token.getOpenId();
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token.getAccessToken())) {
                    listener.onError(new UiError(100030, "not signed in", null));
                    return;
                }
                try {
                    JSONObject profile = new JSONObject();
                    profile.put("ret", 0);
                    profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
                    profile.put("gender", "男");
                    profile.put("figureurl_qq_2", "");
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
