/*
 * Builds the two requests of scan-to-log-in. getScanQrcode posts to the scan endpoint with the
 * code's uuid in the URL. loginByQrCode posts the uuid and an access token to the fixed login
 * endpoint. Each method first passes a progress message for its URL to BaseRetrofit, then builds
 * parameters through createParams with every flag on. It returns the inherited api's Observable
 * with a scheduler transformer composed on.
 */
package com.calsalio.hetloginbizsdk.api.qrcode;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

/**
 * 扫码登录
 */

public class QrLoginApi extends BaseRetrofit<QrLoginService> {
    /**
     * Kept so each request can hand it to setProgressMessage; the constructor also gives it to the
     * base class as context.
     */
    private Activity activity;

    public QrLoginApi(Activity activity) {
        this.activity = activity;
        setContext(activity);
    }

    //    扫描二维码
    public Observable<ApiResult<String>> getScanQrcode(String message, final String uuid) {
        // The uuid becomes the last path segment: uuid "a1b2" gives SCAN_QRCODE + "/a1b2". The
        // service marks the path as encoded, so the uuid goes into the URL exactly as given.
        String url = HetLoginSDKRequestURL.QrCode.SCAN_QRCODE + "/" + uuid;
        setProgressMessage(activity, message, url);
        // The uuid is not added to the parameters here, only to the URL.
        HetParamsMerge params = createParams(url, true, true, true, true);
        // Composes io_main, whereas loginByQrCode composes apply_io_main.
        return api.postScanQrcode(url,
                params.getParams()).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    //    扫码登录
    public Observable<ApiResult<String>> loginByQrCode(String message, final String uuid, final String accessToken) {
        String url = HetLoginSDKRequestURL.QrCode.LOGIN;
        setProgressMessage(activity, message, url);
        HetParamsMerge params = createParams(url, true, true, true, true);
        // Unlike the scan call, the uuid travels in the form body next to the token, and the URL
        // stays fixed.
        params.add("uuid", uuid);
        params.add("accessToken", accessToken);
        return api.postLogin(url, params.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * Sets the path and the four flags on a fresh HetParamsMerge; callers add their own fields to
     * the returned object.
     */
    private HetParamsMerge createParams(@NonNull String path, boolean ishttps, boolean isSign, boolean isAccessToken, boolean isTimeStamp) {
        HetParamsMerge paramsMerge = new HetParamsMerge();
        paramsMerge.setPath(path).isHttps(ishttps).sign(isSign).accessToken(isAccessToken)
                .timeStamp(isTimeStamp);
        return paramsMerge;
    }
}
