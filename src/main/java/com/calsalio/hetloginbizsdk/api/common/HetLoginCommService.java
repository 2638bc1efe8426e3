/*
 * Retrofit declarations for the login SDK calls. Every method POSTs to a relative path supplied by
 * the caller. The path uses encoded=true, so slashes in it are kept and not escaped. Form methods
 * receive the already built parameter map, and uploadAvatar receives multipart parts instead. Each
 * returns an Observable of ApiResult typed to the expected data.
 */
package com.calsalio.hetloginbizsdk.api.common;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 登录SDK公共接口：用户信息、头像、第三方登录、绑定账号、密码、推送
 */
public interface HetLoginCommService {

    /**
     * A POST even though it only reads; the field map carries the token, timestamp and signature.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<HetUserInfoBean>> getUserInfo(@Path(value = "path", encoded = true) String path,
                                                       @FieldMap Map<String, String> requestData);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> thirdLogin(@Path(value = "path", encoded = true) String path,
                                                @FieldMap Map<String, String> requestData);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<AccountsBindedBean>>> getBindedAccounts(@Path(value = "path", encoded = true) String path,
                                                                      @FieldMap Map<String, String> requestData);

    /**
     * Generic form post whose result data is a String; several different paths share it.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> postSigned(@Path(value = "path", encoded = true) String path,
                                             @FieldMap Map<String, String> requestData);

    /**
     * Marked Multipart without FormUrlEncoded because Retrofit rejects both annotations on one
     * method.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> uploadAvatar(@Path(value = "path", encoded = true) String path,
                                               @Part List<MultipartBody.Part> parts);
}
