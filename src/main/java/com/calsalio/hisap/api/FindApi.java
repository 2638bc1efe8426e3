/*
 * Provides the news section: the news list with an optional recommend filter, the collected news
 * list, a single article, an isDoEvent query, share statistics, and collect or uncollect. Each
 * method fills a HetParamsMerge map, sets the endpoint path and the https, accessToken and
 * timeStamp flags with signing off, and hands the same path to the matching FindApiService GET.
 * The two list paths are public constants, while the others are inline literals. One lazily
 * created instance holds the Retrofit service.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.FindNewsDetailBean;
import com.calsalio.hisap.model.FindNewsListBean;

import java.util.Map;

import rx.Observable;

public class FindApi {
    private static volatile FindApi instance = null;

    /**
     * Each of these constants is passed both to setPath and as the request path, so the two values
     * cannot drift apart.
     */
    public static final String newsListPath = "/v1/app/cms/news/getNewsList";
    public static final String collectNewsListPath = "/v1/app/cms/news/getCollectNewsList";
    private FindApiService findApiService;

    private FindApi() {
        findApiService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(FindApiService.class);
    }

    /**
     * Double-checked locking on FindApi.class; the volatile field makes the constructed instance
     * visible to threads that skip the lock.
     */
    public static FindApi getInstance() {
        if (instance == null) {
            synchronized (FindApi.class) {
                if (instance == null) {
                    instance = new FindApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取新闻资讯列表
     *
     * @param recommend 推荐标记，为 -1 时不传该参数
     */
    public Observable<ApiResult<FindNewsListBean>> getNewsList(int recommend, int pageIndex, int pageRows) {
        HetParamsMerge merge = new HetParamsMerge();
        // Any value other than -1, negatives included, is sent. For example, recommend 0 sends
        // "recommend"="0".
        if (recommend != -1) {
            merge.add("recommend", "" + recommend);
        }
        Map<String, String> params = merge.add("pageIndex", "" + pageIndex)
                .add("pageRows", "" + pageRows)
                .setPath(newsListPath)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return findApiService.getNewsList(newsListPath, params)
                .compose(RxSchedulers.<ApiResult<FindNewsListBean>>io_main());
    }

    /**
     * It sends only newsId and decodes the reply into the same FindNewsDetailBean type that
     * getNews uses.
     */
    public Observable<ApiResult<FindNewsDetailBean>> isDoEvent(String newsId) {
        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("newsId", newsId)
                .setPath("/v1/app/cms/news/isDoEvent")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return findApiService.isDoEvent("/v1/app/cms/news/isDoEvent", params)
                .compose(RxSchedulers.<ApiResult<FindNewsDetailBean>>io_main());
    }


    /**
     * 新闻详情
     */
    public Observable<ApiResult<FindNewsDetailBean>> getNews(String newsId) {
        HetParamsMerge merge = new HetParamsMerge();
        // This is the same map as isDoEvent, sent to the getNews path.
        Map<String, String> params = merge.add("newsId", newsId)
                .setPath("/v1/app/cms/news/getNews")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return findApiService.getNews("/v1/app/cms/news/getNews", params)
                .compose(RxSchedulers.<ApiResult<FindNewsDetailBean>>io_main());
    }


    /**
     * 获取收藏新闻列表
     */
    public Observable<ApiResult<FindNewsListBean>> getCollectNewsList(int pageIndex, int pageRows) {
        HetParamsMerge merge = new HetParamsMerge();
        // Unlike getNewsList, there is no recommend filter here; only the paging values are sent.
        Map<String, String> params = merge.add("pageIndex", "" + pageIndex)
                .add("pageRows", "" + pageRows)
                .setPath(collectNewsListPath)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return findApiService.getCollectNewsList(collectNewsListPath, params)
                .compose(RxSchedulers.<ApiResult<FindNewsListBean>>io_main());
    }

    /**
     * 分享 统计接口
     */
    public Observable<ApiResult<String>> shareNews(String newsId) {
        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("newsId", newsId)
                .setPath("/v1/app/cms/news/share")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return findApiService.shareNews("/v1/app/cms/news/share", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 收藏，取消收藏
     *
     * @param opeType 操作类型
     */
    public Observable<ApiResult<String>> operateNews(int opeType, String newsId) {
        HetParamsMerge merge = new HetParamsMerge();
        // Both values are stringified by concatenation, so a null newsId is sent as the text
        // "null". opeType is passed through unchanged, so 1 becomes "1", and neither value is
        // checked here.
        Map<String, String> params = merge.add("opeType", "" + opeType)
                .add("newsId", "" + newsId)
                .setPath("/v1/app/cms/news/ope")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return findApiService.operateNews("/v1/app/cms/news/ope", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }
}
