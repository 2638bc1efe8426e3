package com.calsalio.http.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adds params made at send time (timestamp, token, sign) to every request: a subclass gets all
 * params of the request sorted by name in addCommonParams and gives back the full set. They go
 * back where the request had them: a form body, else the query.
 */
public abstract class BaseDynamicInterceptor<R extends BaseDynamicInterceptor> implements Interceptor {
    private final ThreadLocal<HttpUrl> httpUrl = new ThreadLocal<>();

    /** URL of the request being handled, without its query. */
    public HttpUrl getHttpUrl() {
        return httpUrl.get();
    }

    // Every request of the app carries a timestamp, the access token and a sign.
    public boolean isTimestampDisabled() {
        return false;
    }

    public boolean isAccessTokenDisabled() {
        return false;
    }

    public boolean isSignEnabled() {
        return true;
    }

    public abstract TreeMap<String, String> addCommonParams(TreeMap<String, String> params);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        RequestBody body = request.body();
        boolean inBody = body instanceof FormBody && ((FormBody) body).size() > 0;
        if (inBody) {
            FormBody form = (FormBody) body;
            for (int i = 0; i < form.size(); i++) {
                params.put(form.name(i), form.value(i));
            }
        }
        HttpUrl bare = url.newBuilder().query(null).build();
        httpUrl.set(bare);
        try {
            params = addCommonParams(params);
        } finally {
            httpUrl.remove();
        }
        Request.Builder builder = request.newBuilder();
        if (inBody) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(bare).method(request.method(), form.build());
        } else {
            HttpUrl.Builder query = bare.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(query.build());
        }
        return chain.proceed(builder.build());
    }
}
