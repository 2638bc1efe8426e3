/*
 * Fetches the SDK version for an app sign through the inherited api, an H5VersionSdkApi. The query
 * carries appSign and a fixed appType of 6. HetParamsMerge adds https and a timestamp but no
 * signature or access token. Results compose onto io_main. This uses the same APP_VERSION_PATH as
 * H5VersionModel, which sends appType 5 instead.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;
import com.calsalio.h5.sdk.mvp.api.H5VersionSdkApi;
import com.calsalio.h5.sdk.mvp.contract.H5VersionSdkContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import rx.Observable;

public class H5VersionSdkModel  extends BaseRetrofit<H5VersionSdkApi> implements H5VersionSdkContract.Model {
    @Override
    public Observable<ApiResult<H5DeviceSdkBean>> getSdkVersion(String appSign) {
        String path =  H5VersionUtil.APP_VERSION_PATH;

        return api.getSdkVersion(path, new HetParamsMerge()
                        .add("appSign", appSign)
                        .add("appType",  "6")
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)  //是否强制签名
                        .accessToken(false)
                        .timeStamp(true)
                        .getParams()

        ).compose(RxSchedulers.<ApiResult<H5DeviceSdkBean>>io_main());
    }
}
