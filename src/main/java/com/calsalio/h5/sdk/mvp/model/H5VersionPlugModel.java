/*
 * Fetches the plug version through the inherited api, an H5VersionPlugApi, at PLUG_VERSION_PATH.
 * The query holds deviceId, productId, curVersion and a fixed appType of 5. HetParamsMerge adds
 * https and a timestamp but no signature or access token. The result is composed onto io_main, so
 * subscribers receive it wrapped in ApiResult.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.mvp.api.H5VersionPlugApi;
import com.calsalio.h5.sdk.mvp.contract.H5VersionPlugContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import rx.Observable;

public class H5VersionPlugModel  extends BaseRetrofit<H5VersionPlugApi> implements H5VersionPlugContract.Model {

    @Override
    public Observable<ApiResult<H5DevicePlugBean>> getPlugVersion(String productId, String deviceId, String curVersion) {
        String path = H5VersionUtil.PLUG_VERSION_PATH;
        // curVersion is sent exactly as given. Any null argument is passed straight to add.
        return api.getPlugVersion(path, new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .add("productId", productId)
                        .add("curVersion", curVersion)
                        .add("appType",  "5")
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)  //是否强制签名
                        .accessToken(false)
                        .timeStamp(true)
                        .getParams()

        ).compose(RxSchedulers.<ApiResult<H5DevicePlugBean>>io_main());
    }
}
