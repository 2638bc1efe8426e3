package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.CommonProblemDetailBean;
import com.calsalio.hisap.model.CommonProblemListBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 常见问题
 */
interface CommonProblemService {
    //分页获取常见问题列表
    @GET("{path}")
    Observable<ApiResult<CommonProblemListBean>> getHelpList(@Path(value = "path", encoded = true) String path,
                                                             @QueryMap Map<String, String> params);

    //根据id查询常见问题
    @GET("{path}")
    Observable<ApiResult<CommonProblemDetailBean>> getHelp(@Path(value = "path", encoded = true) String path,
                                                           @QueryMap Map<String, String> params);
}
