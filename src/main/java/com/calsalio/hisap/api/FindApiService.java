/*
 * Retrofit interface for the news endpoints. Each method is a GET: the caller supplies the full
 * relative URL through the unencoded path argument, and the parameter map becomes the query
 * string, including for the share and collect operations.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.FindNewsDetailBean;
import com.calsalio.hisap.model.FindNewsListBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 首页新闻数据服务
 *
 */

interface FindApiService {

    /**
     * 获取新闻资讯列表
     */
    @GET("{path}")
    Observable<ApiResult<FindNewsListBean>> getNewsList(@Path(value = "path", encoded = true) String path,
                                                        @QueryMap Map<String, String> params);


    /**
     * It returns the same detail bean type as getNews; the endpoint is chosen only by the path the
     * caller passes.
     */
    @GET("{path}")
    Observable<ApiResult<FindNewsDetailBean>> isDoEvent(@Path(value = "path", encoded = true) String path,
                                                        @QueryMap Map<String, String> params);


    /**
     * 新闻详情
     */
    @GET("{path}")
    Observable<ApiResult<FindNewsDetailBean>> getNews(@Path(value = "path", encoded = true) String path,
                                                      @QueryMap Map<String, String> params);

    /**
     * 获取收藏的新闻列表
     */
    @GET("{path}")
    Observable<ApiResult<FindNewsListBean>> getCollectNewsList(@Path(value = "path", encoded = true) String path,
                                                               @QueryMap Map<String, String> params);

    /**
     * 新闻分享
     */
    @GET("{path}")
    Observable<ApiResult<String>> shareNews(@Path(value = "path", encoded = true) String path,
                                            @QueryMap Map<String, String> params);

    /**
     * 收藏，取消收藏
     */
    @GET("{path}")
    Observable<ApiResult<String>> operateNews(@Path(value = "path", encoded = true) String path,
                                              @QueryMap Map<String, String> params);
}
