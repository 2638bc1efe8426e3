/*
 * Fetches advertisement lists for a set of ids from the backend. getInstance lazily creates one
 * instance whose Retrofit service is bound to an OkHttpTag named after this class. getAdvListByIds
 * builds the query map with HetParamsMerge and passes it, together with advListPath, to
 * AdvService.getAdvList.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.AdvListBean;

import java.util.Map;

import rx.Observable;

public class AdvApi {

    private static volatile AdvApi instance = null;
    private AdvService service;
    public static String advListPath ="/v1/app/manage/common/adv/getAdvListByIds";

    private AdvApi() {
        service = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(AdvService.class);
    }

    public static AdvApi getInstance() {
        if (instance == null) {
            synchronized (AdvApi.class) {
                if (instance == null) {
                    instance = new AdvApi();
                }
            }
        }
        return instance;
    }

    /**
     * advListPath feeds both setPath and the request path. Unlike the other request builders in
     * this package, no accessToken flag is set, and the ids string is sent exactly as given.
     */
    public Observable<ApiResult<AdvListBean>> getAdvListByIds(String ids) {
        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("ids", ids)
                .setPath(advListPath)
                .isHttps(true)
                .sign(false)
                .timeStamp(true)
                .getParams();
        return service.getAdvList(advListPath, params)
                .compose(RxSchedulers.<ApiResult<AdvListBean>>io_main());
    }
}
