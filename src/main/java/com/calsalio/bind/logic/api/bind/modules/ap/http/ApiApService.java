/*
 * Retrofit interface for a form-encoded POST to a path chosen by the caller, returning the raw
 * response body.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ApiApService {

    /**
     * encoded = true keeps the slashes in a path such as "/boafrm/..." unescaped.
     */
    @POST("{path}")
    @FormUrlEncoded
    public Observable<ResponseBody> postForm(
        @Path(value = "path", encoded = true) String path,
        @FieldMap Map<String, String> param);
}
