package com.calsalio.http.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A POST; the params go in a form body, or behind the URI (in the query) when isBackUri is set.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private boolean backUri;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest isBackUri(boolean backUri) {
        this.backUri = backUri;
        return this;
    }

    @Override
    protected Request buildRequest(HttpUrl url, Map<String, String> params, Request.Builder builder) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (backUri) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            } else {
                body.add(e.getKey(), e.getValue());
            }
        }
        return builder.url(urlBuilder.build()).post(body.build()).build();
    }
}
