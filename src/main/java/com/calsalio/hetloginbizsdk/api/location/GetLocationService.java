/*
 * Retrofit interface behind GetLocationApi, and both of its methods send a GET. Because the path
 * is marked encoded = true, Retrofit inserts it unescaped and its slashes survive. The parameter
 * map is appended as query parameters.
 */
package com.calsalio.hetloginbizsdk.api.location;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface GetLocationService {

    @GET("{path}")
    Observable<ApiResult<LocationBean>> getLocation(@Path(value = "path", encoded = true) String path,
    		@QueryMap Map<String, String> requestData);
    
    @GET("{path}")
    Observable<ApiResult<List<CountryCityBean>>> getCountryCities(@Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, String> requestData);
}
