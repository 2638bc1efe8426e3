/*
 * Watches every HTTP response and, for a few result codes in text or JSON bodies, either logs the
 * user out or rebuilds and resends the request. Each response is fully buffered, logged and parsed
 * as an ApiResult. Depending on the code, the request is re-signed, or its access token or
 * timestamp is refreshed from TokenManager and a new sign is computed. The rebuilt request is sent
 * on the same chain and its response goes back through processResponse, so retries nest. A
 * per-thread counter limits how many of these resends happen in a row.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.DateTimeUtils;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HeTInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Static, so every instance shares it, and the time checks in refreshToken read it. It starts
     * at 0, so the first refresh always goes to the network.
     */
    private static long refreshTokenTime = 0l;

    public HeTInterceptor() {
    }

    public static void main(String[] args) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return process(chain);
    }

    /**
     * A null media type counts as not text. Examples: "text/plain" and "application/json" give
     * true, and "application/xml" gives false.
     */
    private boolean isText(MediaType mediaType) {
        boolean isText = false;
        if (null != mediaType) {
            if (mediaType.type() != null && mediaType.type().equals("text")) {
                isText = true;
            } else if (mediaType.subtype() != null && mediaType.subtype().equals("json")) {
                isText = true;
            }
        }

        return isText;
    }

    /**
     * The counter belongs to this instance. A retry chain runs on one thread, so processResponse
     * keeps its count per thread in errorCounts.
     */
    private int errorCount = 0;

    /**
     * Counts the resends in a row on the current thread. Each nested processResponse call in a
     * retry chain reads it first, so the count carries across the recursion. Every thread starts
     * at 0.
     */
    private final ThreadLocal<Integer> errorCounts = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    private Response processResponse(Chain chain, Request request, Response originalResponse) throws IOException {
        int errorCount = errorCounts.get();
        ResponseBody responseBody = originalResponse.body();
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }

        // The body is read from a clone of the buffer, so the original ResponseBody can still be
        // read by whoever receives originalResponse. The charset falls back to UTF-8 when the
        // content type names none.
        String bodyString = buffer.clone().readString(charset);
        boolean isText = isText(contentType);

        if (!TextUtils.isEmpty(bodyString)) {
            Logc.e("uuok", HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
        }

        // Only text and JSON bodies are checked for result codes. Other responses pass through and
        // leave the counter untouched.
        if (isText) {
            // The counter is checked before the new body is looked at. Trace with a retry code on
            // every response: entries at counts 0 to 5 each resend and raise the count, which
            // gives 6 resends. The next entry sees 6, resets the counter to 0 and returns that
            // response as it is.
            if (errorCount > 5) {
                errorCounts.set(errorCount = 0);

            } else {
                if (!TextUtils.isEmpty(bodyString)) {
                    ApiResult result = null;
                    try {
                        // A body that is not valid JSON leaves result null, so the response is
                        // returned unchanged and the counter is reset.
                        result = new Gson().fromJson(bodyString, ApiResult.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    if (result != null) {
                        switch (result.getCode()) {
                            // For these two codes the user is logged out and the original response
                            // is returned. The local increment is not stored, because the counter
                            // is reset to 0 after the switch.
                            case 100010102:
                                errorCount++;
                                Logc.d(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
                                notifyLoginExit(result);
                                break;

                            case 100021006:
                                errorCount++;
                                notifyLoginExit(result);
                                break;
                            // Stores the raised count before resending. If refreshToken returns
                            // null, nothing is resent and the break leads to the reset below.
                            case 100010101:
                                errorCounts.set(++errorCount);
                                Logc.d(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
                                if (refreshToken() != null) {
                                    return processAccessTokenError(chain, request);
                                }
                                break;

                            // The request is re-signed and resent without changing any token or
                            // timestamp.
                            case 100010105:
                                errorCounts.set(++errorCount);
                                Logc.d(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
                                return processSignError(chain, request);


                            case 100010104:
                                errorCounts.set(++errorCount);
                                Logc.d(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
                                Type type = new TypeToken<ApiResult<Long>>() {
                                }.getType();
                                // The body is parsed a second time with a Long data type, and that
                                // value becomes the new timestamp. processTimestampError then
                                // writes it into the resent request.
                                ApiResult<Long> timestampApi = new Gson().fromJson(bodyString, type);
                                TokenManager.getInstance().setTimestamp(timestampApi.getData());
                                return processTimestampError(chain, request);

                            default:
                                break;
                        }
                    }
                }
                // Any response that does not trigger a resend ends the run, so the next error on
                // this thread starts counting from 0 again.
                errorCounts.set(errorCount = 0);

            }
        }


        return originalResponse;
    }


    private Response process(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        return processResponse(chain, request, response);
    }

    /**
     * Builds the signature input from every form pair except "sign". Values are URL-decoded first,
     * and accessToken, refreshToken and timestamp are swapped for the current TokenManager values.
     * A sign is returned only if the form had a "sign" field; otherwise the result is null, and
     * callers then keep the old value because they test for an empty string. Example: fields a=1
     * and sign=old give a merge of a=1 and the fresh sign.
     */
    private String processSign(FormBody formBody, String path, boolean isHttps) {
        String sign = null;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.setPath(path);
        hetParamsMerge.isHttps(isHttps);


        boolean hasSignParam = false;
        // The names are read in encoded form and are not decoded, so they must match "sign" and
        // the other keys exactly as sent.
        for (int i = 0, size = formBody.size(); i < size; i++) {
            String name = formBody.encodedName(i);
            String value = formBody.encodedValue(i);
            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (name.equals("sign")) {
                hasSignParam = true;
                continue;
            }

            if (name.equals("accessToken")) {
                value = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                        TokenManager.getInstance().getAuthModel().getAccessToken();
            } else if (name.equals("refreshToken")) {
                value = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                        TokenManager.getInstance().getAuthModel().getRefreshToken();
            } else if (null != name && name.equals("timestamp")) {
                value = "" + TokenManager.getInstance().getTimestamp();
            }
            hetParamsMerge.add(name, value);
        }
        if (hasSignParam) {
            sign = hetParamsMerge.sign();
        }
        return sign;
    }

    /**
     * 处理签名问题
     */
    private Response processSignError(Chain chain, Request request) throws IOException {
        Response response;
        String method = request.method();
        // A body that is not a form is treated like no body. A non-GET request of that kind is
        // sent again unchanged, and its response does not go back through processResponse.
        FormBody formBody = request.body() instanceof FormBody ? (FormBody) request.body() : null;

        if (formBody == null) {
            if (request.method().equalsIgnoreCase("GET")) {
                String query = request.url().encodedQuery();
                // For GET, the parameters come from the encoded query string. getRequestParams
                // also puts the current timestamp and access token into them.
                formBody = getRequestParams(query);
            } else {
                return chain.proceed(request);
            }
        }
        // The sign is computed over the whole decoded path. Example: an encoded path "/v1/a%20b"
        // gives "/v1/a b".
        String sign = processSign(formBody, URLDecoder.decode(request.url().encodedPath(), "utf-8"), request.url().url().toString().startsWith("https"));
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0, size = formBody.size(); i < size; i++) {
            String name = formBody.encodedName(i);
            String value = formBody.encodedValue(i);


            // Only the "sign" value is replaced, and only with a non-empty sign. Every other value
            // is copied in its encoded form.
            if (!TextUtils.isEmpty(name) && name.equals("sign") && !TextUtils.isEmpty(sign)) {
                value = sign;
            }


            builder.addEncoded(name, value);
        }
        // GET keeps its method and gets its query rebuilt by packageParams. Any other method is
        // resent as a POST with the rebuilt form body.
        if (method.equalsIgnoreCase("GET")) {
            String s = packageParams(builder.build());
            HttpUrl httpUrl = request.url().newBuilder().encodedQuery(s).build();
            request = request.newBuilder().url(httpUrl).get().build();
        } else {
            String s = packageParams(builder.build());
            request = request.newBuilder().post(builder.build()).build();
        }
        // The response of the resent request is checked again, so a further error code on it can
        // lead to another resend within the per-thread limit.
        response = chain.proceed(request);
        return processResponse(chain, request, response);

    }

    //刷新token
    private Response processRefreshTokenError(Chain chain, Request request) throws IOException {
        return processError(chain, request, "refreshToken", (TokenManager.getInstance().getAuthModel() == null) ? "" :
                TokenManager.getInstance().getAuthModel().getRefreshToken());
    }

    //刷新令牌 access_token
    private Response processAccessTokenError(Chain chain, Request request) throws IOException {

        // Called right after refreshToken succeeds, so the access token read here is the one just
        // stored in TokenManager.
        return processError(chain, request, "accessToken", (TokenManager.getInstance().getAuthModel() == null) ? "" :
                TokenManager.getInstance().getAuthModel().getAccessToken());
    }

    //时间戳错误
    private Response processTimestampError(Chain chain, Request request) throws IOException {
        return processError(chain, request, "timestamp", "" + TokenManager.getInstance().getTimestamp());
    }

    /**
     * Rebuilds the request with the parameter named by key set to value, then resends it and
     * checks the new response. Form bodies, multipart bodies and everything else each have their
     * own branch. In the form and fallback branches, "sign", "timestamp" and "accessToken" are
     * refreshed as well, whatever key was given.
     */
    private Response processError(Chain chain, Request request, String key, String value) throws IOException {
        Response response = null;
        String method = request.method();

        RequestBody requestBody = request.body();

        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();

            if (formBody == null) {
                if (!method.equalsIgnoreCase("GET")) {
                    return chain.proceed(request);
                } else {
                    String query = request.url().query();
                    formBody = getRequestParams(query);
                }
            }
            FormBody.Builder builder = new FormBody.Builder();


            for (int i = 0, size = formBody.size(); i < size; i++) {
                String name = formBody.encodedName(i);
                String value2 = formBody.encodedValue(i);

                if (!TextUtils.isEmpty(name)) {

                    // This assignment comes first, but "timestamp" and "accessToken" are then
                    // overwritten below with the same TokenManager values the callers passed in.
                    if (name.equals(key)) {
                        value2 = value;
                    }

                    if (name.equals("sign")) {
                        // The sign path is normally only the first path segment. Example: for
                        // "/app/user/get" it is "app", while "/v1/user/get" uses the full decoded
                        // path.
                        String path = request.url().pathSegments().get(0);
                        boolean isHttps = request.url().url().toString().startsWith("https");

                        // When the first path segment is missing or is "v1", the signature uses
                        // the whole decoded path instead.
                        if (path == null || path.equalsIgnoreCase("v1")) {
                            try {
                                path = URLDecoder.decode(request.url().encodedPath(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // processSign reads the original form and puts in current token and
                        // timestamp values itself, so the sign does not depend on where "sign"
                        // sits among the fields.
                        String sign = processSign(formBody, path, isHttps);
                        Logc.d("uuok.sign1.path:" + path + " sign:" + sign + " pathSegments:" + request.url().pathSegments().toString() + " url:" + request.url() + " encodedPath:" + request.url().encodedPath());
                        if (!TextUtils.isEmpty(sign)) {
                            value2 = sign;
                        }
                    } else if (name.equals("timestamp")) {
                        value2 = "" + TokenManager.getInstance().getTimestamp();
                    } else if (name.equals("accessToken")) {
                        value2 = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                                TokenManager.getInstance().getAuthModel().getAccessToken();
                    }
                }

                // Every value is decoded before addEncoded, so the rebuilt form holds decoded text
                // under the encoded-value slot.
                try {
                    value2 = URLDecoder.decode(value2, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                builder.addEncoded(name, value2);
            }

            // The query is set with query() here, not encodedQuery() as in the fallback branch, so
            // OkHttp encodes the string packageParams returns again.
            if (method.equalsIgnoreCase("GET")) {
                String s = packageParams(builder.build());
                HttpUrl httpUrl = request.url().newBuilder().query(s).build();
                request = request.newBuilder().url(httpUrl).get().build();

            } else {
                String s = packageParams(builder.build());

                try {
                    s = URLDecoder.decode(s, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                request = request.newBuilder().post(builder.build()).build();
            }

            response = chain.proceed(request);
            return processResponse(chain, request, response);
        } else if (requestBody instanceof MultipartBody) {
            MultipartBody multipartBody = (MultipartBody) request.body();

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            // The original multipart type is kept, so the rebuilt body uses the same form or mixed
            // subtype.
            multipartBuilder.setType(multipartBody.type());

            for (int i = 0, size = multipartBody.size(); i < size; i++) {
                MultipartBody.Part part = multipartBody.part(i);
                // The Headers and RequestBody of each Part are found by their field types. This
                // works whatever the fields are named.
                Field[] fields = part.getClass().getDeclaredFields();

                Headers headers = null;
                RequestBody body = null;

                // Read the part's headers through reflection
                for (int j = 0, length = fields.length; j < length; j++) {
                    Field field = fields[j];
                    field.setAccessible(true);
                    Object field_Object = null;
                    try {
                        field_Object = field.get(part);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if (field_Object instanceof Headers) {
                        headers = (Headers) field_Object;
                    } else if (field_Object instanceof RequestBody) {
                        body = (RequestBody) field_Object;
                    }
                }
                if (headers != null) {
                    // Only the first header value is compared, which for form parts created
                    // through createFormData is the Content-Disposition value. A part with no
                    // headers, or with an empty first value, is not added to the new body.
                    String value2 = headers.value(0);

                    if (!TextUtils.isEmpty(value2)) {
                        // The appId, accessToken and timestamp parts are replaced with fresh
                        // values. Every other part is copied as it is. This branch does not
                        // recompute any sign, and it does not use the key and value arguments.
                        if (value2.equalsIgnoreCase("form-data; name=\"appId\"")) {
                            multipartBuilder.addPart(MultipartBody.Part.createFormData("appId", AppConstant.APPID));
                        } else if (value2.equalsIgnoreCase("form-data; name=\"accessToken\"")) {
                            multipartBuilder.addPart(MultipartBody.Part.createFormData("accessToken", (TokenManager.getInstance().getAuthModel() == null) ? "" :
                                    TokenManager.getInstance().getAuthModel().getAccessToken()));
                        } else if (value2.equalsIgnoreCase("form-data; name=\"timestamp\"")) {
                            multipartBuilder.addPart(MultipartBody.Part.createFormData("timestamp", TokenManager.getInstance().getTimestamp() + ""));
                        } else {
                            multipartBuilder.addPart(part);
                        }
                    }
                }


            }

            // The rebuilt multipart body is always sent as a POST.
            request = request.newBuilder().post(multipartBuilder.build()).build();

            response = chain.proceed(request);
            return processResponse(chain, request, response);
        } else {
            // Everything that is neither a form nor a multipart body lands here. Any such body is
            // treated as null and handled as in the first branch.
            FormBody formBody = request.body() instanceof FormBody ? (FormBody) request.body() : null;

            // GET requests usually have no body, so they end up in this branch. Any non-GET
            // request whose body is neither a form nor multipart is sent again unchanged, and its
            // response does not go back through processResponse.
            if (formBody == null) {
                if (!method.equalsIgnoreCase("GET")) {
                    return chain.proceed(request);
                } else {
                    String query = request.url().encodedQuery();
                    formBody = getRequestParams(query);
                }
            }
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0, size = formBody.size(); i < size; i++) {
                String name = formBody.encodedName(i);
                String value2 = formBody.encodedValue(i);

                if (!TextUtils.isEmpty(name)) {

                    // The rules match the form branch, except that the sign here always uses the
                    // whole decoded path.
                    if (name.equals(key)) {
                        value2 = value;
                    }

                    if (name.equals("sign")) {
                        // The signature uses the whole decoded path, as the request signed it.
                        String sign = processSign(formBody, URLDecoder.decode(request.url().encodedPath(), "utf-8"), request.url().url().toString().startsWith("https"));
                        if (!TextUtils.isEmpty(sign)) {
                            value2 = sign;
                        }
                    } else if (name.equals("timestamp")) {
                        value2 = "" + TokenManager.getInstance().getTimestamp();
                    } else if (name.equals("accessToken")) {
                        value2 = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                                TokenManager.getInstance().getAuthModel().getAccessToken();
                    }
                }

                // A GET value stays encoded: packageParams decodes it once and encodes it again.
                try {
                    if (!method.equalsIgnoreCase("GET")) {
                        value2 = URLDecoder.decode(value2, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                builder.addEncoded(name, value2);
            }


            // The query is set with encodedQuery(), since packageParams already returns an encoded
            // string.
            if (method.equalsIgnoreCase("GET")) {
                String s = packageParams(builder.build());
                HttpUrl httpUrl = request.url().newBuilder().encodedQuery(s).build();
                request = request.newBuilder().url(httpUrl).get().build();

            } else {
                String s = packageParams(builder.build());
                try {
                    s = URLDecoder.decode(s, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The form is built from the decoded values collected above and sent as a POST.
                request = request.newBuilder().post(builder.build()).build();
            }
            response = chain.proceed(request);
            return processResponse(chain, request, response);
        }
    }

    private Response processErrorBak(Chain chain, Request request, String key, String value) throws IOException {
        Response response = null;
        String method = request.method();

        FormBody formBody = (FormBody) request.body();


        if (formBody == null) {
            if (!method.equalsIgnoreCase("GET")) {
                return chain.proceed(request);
            } else {
                String query = request.url().query();
                formBody = getRequestParams(query);
            }
        }
        FormBody.Builder builder = new FormBody.Builder();

        String path;
        for (int i = 0, size = formBody.size(); i < size; i++) {
            String name = formBody.encodedName(i);
            String value2 = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {

                if (name.equals(key)) {
                    value2 = value;
                }

                if (name.equals("sign")) {
                    path = request.url().pathSegments().get(0);
                    boolean isHttps = request.url().url().toString().startsWith("https");

                    String sign = processSign(formBody, path, isHttps);
                    if (!TextUtils.isEmpty(sign)) {
                        value2 = sign;
                    }
                }
            }

            try {
                value2 = URLDecoder.decode(value2, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            builder.addEncoded(name, value2);
        }


        if (method.equalsIgnoreCase("GET")) {
            String s = packageParams(builder.build());
            HttpUrl httpUrl = request.url().newBuilder().query(s).build();
            request = request.newBuilder().url(httpUrl).get().build();

        } else {
            String s = packageParams(builder.build());
            try {
                s = URLDecoder.decode(s, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            request = request.newBuilder().post(builder.build()).build();
        }

        response = chain.proceed(request);
        return processResponse(chain, request, response);
    }

    private Response processHetException(Chain chain, Request request) throws IOException {
        FormBody formBody = (FormBody) request.body();

        FormBody.Builder builder = new FormBody.Builder();

        for (int i = 0, size = formBody.size(); i < size; i++) {
            String name = formBody.encodedName(i);
            String value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {
                if (name.equals("accessToken")) {
                    value = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                            TokenManager.getInstance().getAuthModel().getAccessToken();
                } else if (name.equals("refreshToken")) {
                    value = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                            TokenManager.getInstance().getAuthModel().getRefreshToken();
                } else if (null != name && name.equals("timestamp")) {
                    value = "" + TokenManager.getInstance().getTimestamp();
                }
            }

            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            builder.addEncoded(name, value);
        }

        request = request.newBuilder().post(builder.build()).build();
        return processResponse(chain, request, chain.proceed(request));
    }


    private AuthModel reLogin() throws IOException {
        return null;
    }

    /**
     * Synchronized on the instance, so on one interceptor only one thread at a time can run the
     * refresh. The others wait and then see the time check below. Returns the new AuthModel, or
     * null if the refresh failed.
     */
    private synchronized AuthModel refreshToken() throws IOException {
        long now = System.currentTimeMillis();
        // A refresh finished less than 10 milliseconds ago is reused: the stored AuthModel is
        // returned without a network call.
        if (now - refreshTokenTime < 10) {
            return TokenManager.getInstance().getAuthModel();
        } else {
            // Runs a synchronous call on the calling thread, which here is an OkHttp interceptor
            // thread. A null body leaves the result null and the method returns null.
            ApiResult<AuthModel> result = Api.getInstance().refreshTokenSync().execute().body();

            if (null != result) {
                // Only code 0 with data counts as success. Code 0 with null data returns null
                // without logging out.
                if (result.getCode() == 0) {
                    if (result.getData() != null) {
                        refreshTokenTime = System.currentTimeMillis();
                        TokenManager.getInstance().setAuthModel(result.getData());
                        return result.getData();
                    }
                } else {
                    // Any non-zero code from the refresh call logs the user out, so the caller
                    // gives up its retry.
                    notifyLoginExit(result);
                }
            }
        }

        return null;
    }


    // 登录失效，请重新登录
    private void notifyLoginExit(ApiResult result) {
        // The message is passed through DateTimeUtils.utc2BeiJingTime before it is logged and
        // broadcast.
        String msg = DateTimeUtils.utc2BeiJingTime(result.getMsg());
        Logc.d("notifyLoginExit ################## " + msg, false);
        // Subscribers receive the "loginout" event with the message before requests are cancelled
        // and the stored auth is cleared.
        RxBus.getInstance().post("loginout", msg);

        //清除掉所有请求任务
        OkHttpManager.getClient().dispatcher().cancelAll();

        // The auth is cleared last, so any later request reads null from getAuthModel and sends
        // empty token values.
        TokenManager.getInstance().clearAuth();
    }


    /**
     * Turns an encoded query string into a FormBody with the names and values still encoded. A
     * null query gives a null result.
     */
    private FormBody getRequestParams(String httpArg) {
        FormBody formBody = null;
        if (null != httpArg) {
            String[] httpArgArr = httpArg.split("&");

            if (null != httpArgArr) {
                TreeMap<String, String> sortedMap = new TreeMap<>();

                FormBody.Builder builder = new FormBody.Builder();
                for (String ac : httpArgArr) {
                    // Pairs that split into fewer than two parts are dropped. Examples: "flag" and
                    // "a=" both give one part. A value that itself contains '=' keeps only its
                    // first piece, so "a=b=c" becomes a=b.
                    String[] _tmpAc = ac.split("=");
                    if (_tmpAc.length >= 2) {
                        // The current timestamp and access token replace the values in the query,
                        // so a rebuilt GET always carries the latest values.
                        if (_tmpAc[0] != null && _tmpAc[0].equals("timestamp")) {
                            _tmpAc[1] = "" + TokenManager.getInstance().getTimestamp();
                        } else if (_tmpAc[0] != null && _tmpAc[0].equals("accessToken")) {
                            _tmpAc[1] = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                                    TokenManager.getInstance().getAuthModel().getAccessToken();
                        }
                        sortedMap.put(_tmpAc[0], _tmpAc[1]);

                        builder.addEncoded(_tmpAc[0], _tmpAc[1]);
                    }
                }
                // The pairs keep the order of the query. The sorted map is filled but not used to
                // build the form.
                formBody = builder.build();
            }
        }
        return formBody;
    }


    /**
     * Pairs with an empty name are skipped. Values are URL-decoded and encoded again, so the
     * result is an encoded query. Example: a="1" and b="x%20y" give "a=1&b=x%20y".
     */
    private String packageParams(FormBody formBody) {
        List<String> namesAndValues = new ArrayList<>();


        for (int i = 0, size = formBody.size(); i < size; i++) {
            String name = formBody.encodedName(i);
            String value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {

                namesAndValues.add(name);

                // These two values are overwritten again from TokenManager, so they are current
                // even when the FormBody passed in came from an older request.
                if (name.equals("timestamp")) {
                    value = "" + TokenManager.getInstance().getTimestamp();
                } else if (name.equals("accessToken")) {
                    value = (TokenManager.getInstance().getAuthModel() == null) ? "" :
                            TokenManager.getInstance().getAuthModel().getAccessToken();
                }

                try {
                    // Decoding first means a value that is already encoded is not encoded twice.
                    // The replace turns the '+' that URLEncoder uses for a space into "%20".
                    value = URLEncoder.encode(URLDecoder.decode(value, "utf-8"), "utf-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                namesAndValues.add(value);
            }
        }

        StringBuilder sb = new StringBuilder();
        namesAndValuesToQueryString(sb, namesAndValues);

        return sb.toString();
    }

    /**
     * The list alternates name and value, so its size must be even; an odd size would read past
     * the end at i + 1. Example: ["a","1","b","2"] gives "a=1&b=2".
     */
    private void namesAndValuesToQueryString(StringBuilder out, List<String> namesAndValues) {
        for (int i = 0, size = namesAndValues.size(); i < size; i += 2) {
            String name = namesAndValues.get(i);
            String value = namesAndValues.get(i + 1);

            // Every pair after the first is joined with '&', so the result has no leading or
            // trailing separator.
            if (i > 0)
                out.append('&');
            out.append(name);
            // A null value writes the bare name with no '='. packageParams always adds a value, so
            // this only happens if a caller puts null into the list.
            if (value != null) {
                out.append('=');
                out.append(value);
            }
        }
    }

}
