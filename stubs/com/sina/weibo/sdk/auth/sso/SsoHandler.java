// Stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler and the Weibo app behind it);
// not the real SDK. There is no Weibo app here: authorize answers on the main thread as if the user agreed,
// with an authorization made from the app key and scope it was given: uid = decimal of the low 40 bits of
// the MD5 of "<appKey>:<scope>", access_token = "weibotoken-<appKey>-<uid>", refresh_token,
// expires_in 157679999 s. Without an app key it answers onWeiboException("no app key").
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appKey = authInfo == null ? null : authInfo.getAppKey();
                if (TextUtils.isEmpty(appKey)) {
                    listener.onWeiboException(new WeiboException("no app key"));
                    return;
                }
                String uid;
                try {
                    byte[] digest = MessageDigest.getInstance("MD5").digest((appKey + ":" + authInfo.getScope()).getBytes("UTF-8"));
                    uid = new BigInteger(1, digest).mod(BigInteger.ONE.shiftLeft(40)).toString();
                } catch (Exception e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", "weibotoken-" + appKey + "-" + uid);
                values.putString("refresh_token", "weiborefresh-" + appKey + "-" + uid);
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }

    /**
     * The stand-in answers authorize itself, so no Weibo screen returns a result here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
