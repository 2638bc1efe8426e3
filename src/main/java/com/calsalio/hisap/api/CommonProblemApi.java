/*
 * Reads help content: a paged list of common problems, and a single entry looked up by its id.
 * Both methods add the same fixed appId and build the map with HetParamsMerge, with the
 * accessToken and timeStamp flags set and sign off. The map is sent as query parameters through
 * CommonProblemService. One lazily created instance, reached through getInstance, holds the
 * Retrofit service.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.CommonProblemDetailBean;
import com.calsalio.hisap.model.CommonProblemListBean;

import java.util.Map;

import rx.Observable;

public class CommonProblemApi {
    private static volatile CommonProblemApi instance = null;
    private CommonProblemService commonProblemService;


    private CommonProblemApi() {
        commonProblemService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(CommonProblemService.class);
    }

    /**
     * The lock is taken only while instance is still null. The inner check covers two threads that
     * both passed the outer one.
     */
    public static CommonProblemApi getInstance() {
        if (instance == null) {
            synchronized (CommonProblemApi.class) {
                if (instance == null) {
                    instance = new CommonProblemApi();
                }
            }
        }
        return instance;
    }

    /**
     * 分页获取常见问题列表
     */
    public Observable<ApiResult<CommonProblemListBean>> getHelpList(int pageIndex, int pageRows) {
        HetParamsMerge merge = new HetParamsMerge();
        // pageIndex and pageRows are sent unchanged as decimal strings, and nothing here checks
        // their range. For example, page 3 with 10 rows sends "3" and "10".
        Map<String, String> params = merge
                .add("appId", "YOUR_APP_ID")
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/cms/help/getHelpList")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return commonProblemService.getHelpList("/v1/app/cms/help/getHelpList", params)
                .compose(RxSchedulers.<ApiResult<CommonProblemListBean>>io_main());
    }

    /**
     * 根据id查询常见问题
     */
    public Observable<ApiResult<CommonProblemDetailBean>> getHelp(int faqId) {
        HetParamsMerge merge = new HetParamsMerge();
        // faqId is sent as its decimal string, so 15 becomes "15"; the rest of the map matches
        // getHelpList.
        Map<String, String> params = merge
                .add("appId", "YOUR_APP_ID")
                .add("faqId", String.valueOf(faqId))
                .setPath("/v1/app/cms/help/getHelp")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return commonProblemService.getHelp("/v1/app/cms/help/getHelp", params)
                .compose(RxSchedulers.<ApiResult<CommonProblemDetailBean>>io_main());
    }
}
