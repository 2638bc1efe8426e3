/*
 * Retrofit declarations for the cloud bind query, a form post to a per-call path, and a generic
 * GET that returns the raw body for the caller to parse.
 */
package com.calsalio.thirdlogin.biz;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.thirdlogin.model.QueryResult;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 第三方登录接口：云端的关联查询，微信/微博开放接口(完整地址)
 */
public interface HetThirdLoginService {

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<QueryResult>> queryThirdBind(@Path(value = "path", encoded = true) String path,
                                                      @FieldMap Map<String, String> params);

    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);
}
