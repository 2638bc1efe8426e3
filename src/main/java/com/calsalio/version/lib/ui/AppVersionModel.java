/*
 * Builds the version-lookup request: the path embeds the HTTP version from AppDelegate, and the
 * parameters carry the package name as appSign, appType "1" and a timestamp, but no signature or
 * access token. The result is moved between schedulers by RxSchedulers.io_main.
 */
package com.calsalio.version.lib.ui;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.api.AppVersionApi;
import com.calsalio.version.lib.bean.AppVersionBean;

import java.util.Map;

import rx.Observable;

public class AppVersionModel extends BaseRetrofit<AppVersionApi> {

    public Observable<ApiResult<AppVersionBean>> requestAppVersion(String packageName){
        String url =   "/"+ AppDelegate.getHttpVersion()+"/app/cms/app/upgrade/get";
        Map<String, String> map = new HetParamsMerge()
                .add("appSign", packageName)
                .add("appType", "1")
                .setPath(url)
                .isHttps(false)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams();
        // The same path goes to setPath and to the unescaped Retrofit @Path, so its slashes are
        // kept.
        return api.queryAppVersion(url,map)
                .compose(RxSchedulers.<ApiResult<AppVersionBean>>io_main());
    }

}
