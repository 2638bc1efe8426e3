/*
 * Fetches the virtual version for an app sign through the inherited api, an H5VirtualApi, at
 * APP_VERSION_PATH. The query carries appSign and a fixed appType of 5. HetParamsMerge adds https
 * and a timestamp but no signature or access token. Results compose onto io_main.
 * H5VersionSdkModel calls the same path with appType 6 and a different result bean.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;
import com.calsalio.h5.sdk.mvp.api.H5VirtualApi;
import com.calsalio.h5.sdk.mvp.contract.H5VirtualContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import rx.Observable;

public class H5VersionModel  extends BaseRetrofit<H5VirtualApi> implements H5VirtualContract.Model {
    @Override
    public Observable<ApiResult<H5VirtualBean>> getVirtualVersion(String appSign) {
        String path =  H5VersionUtil.APP_VERSION_PATH;

        // The same path value goes both into the URL and into setPath, so that HetParamsMerge
        // builds its parameters for the path actually requested.
        return api.getVirtualVersion(path, new HetParamsMerge()
                        .add("appSign", appSign)
                        .add("appType", "5")
                        .setPath(path)
                        .isHttps(true)
                        .sign(false)  //是否强制签名
                        .accessToken(false)
                        .timeStamp(true)
                        .getParams()

        ).compose(RxSchedulers.<ApiResult<H5VirtualBean>>io_main());
    }

}
