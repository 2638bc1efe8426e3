// Stand-in for the QQ SDK (com.tencent.tauth.Tencent and the QQ app behind it); not the real SDK.
// There is no QQ app here: the stand-in plays it and answers on the main thread.
// - login(activity, scope, listener): the user agrees; onComplete({"ret":0,"openid","access_token",
//   "expires_in":"7776000"}) with an open id and token made from the app id and scope
//   (openid = upper-case hex MD5 of "<appId>:<scope>", access_token = "qqtoken-<appId>-<scope>");
// - shareToQQ / shareToQzone(activity, params, listener): shared; the params are kept as lastShared
//   and onComplete({"ret":0}).
// An instance made without an app id answers onError(UiError(-6, "no app id")).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.security.MessageDigest;

public class Tencent {
    /** the params of the last share to QQ or QZone */
    public static volatile Bundle lastShared;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, final String scope, final IUiListener listener) {
        final String appId = token.getAppId();
        answer(listener, new Answer() {
            @Override
            public JSONObject make() throws Exception {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("openid", md5(appId + ":" + scope));
                json.put("access_token", "qqtoken-" + appId + "-" + scope);
                json.put("expires_in", "7776000");
                return json;
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, final Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, final Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * The stand-in answers its listeners itself, so no QQ screen returns a result here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(final Bundle params, IUiListener listener) {
        answer(listener, new Answer() {
            @Override
            public JSONObject make() throws Exception {
                lastShared = params;
                return new JSONObject().put("ret", 0);
            }
        });
    }

    private interface Answer {
        JSONObject make() throws Exception;
    }

    private void answer(final IUiListener listener, final Answer answer) {
        final boolean hasAppId = !TextUtils.isEmpty(token.getAppId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!hasAppId) {
                    listener.onError(new UiError(-6, "no app id", null));
                    return;
                }
                try {
                    listener.onComplete(answer.make());
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
