/*
 * Receives callbacks from the WeChat SDK. onCreate builds the API object with the app id from the
 * ThirdPlatformKey singleton, registers the app, and hands the launching intent to handleIntent
 * with this activity as handler. Auth responses go to WeiXinLogin, and every other response goes
 * to CommonShareDialog before the activity closes.
 */
package com.calsalio.hisap.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.thirdlogin.WeiXinLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdPlatformKey key = ThirdPlatformKey.getInstance();
        IWXAPI api = WXAPIFactory.createWXAPI(this,key.getWeixinAppId(), true);
        api.registerApp(key.getWeixinAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // This branch does not call finish itself; the activity is passed to onAuthResponse
        // instead.
        if(baseResp instanceof SendAuth.Resp) {
            WeiXinLogin.getInstance().onAuthResponse(this,(SendAuth.Resp) baseResp);
        }else {
            CommonShareDialog.wxOnResp(baseResp);
            finish();
        }
    }
}
