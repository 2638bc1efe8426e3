/*
 * Collects WeChat request parameters in a key-sorted map and keeps a host string that starts as
 * the app's global host. setUrl either appends a path to that host or replaces it, and build
 * returns the parameter map for the caller to send.
 */
package com.calsalio.thirdlogin.constant;

import android.net.Uri;

import com.calsalio.basic.constact.AppGlobalHost;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * url参数合并
 */
public class WXParamsMerge {
    /**
     * A TreeMap keeps its keys sorted, so any iteration, such as the query string, lists
     * parameters alphabetically.
     */
    private TreeMap<String, String> params = new TreeMap<>();
    private String host = null;
    private boolean secure = false;
    private String url = null;


    public WXParamsMerge() {
        host = AppGlobalHost.getHost();
    }

    /**
     * Joins the parameters as url?k1=v1&k2=v2 in key order, without URL-encoding. For example, url
     * "/a" with {b=2, a=1} gives "/a?a=1&b=2", and an empty map gives "/a?".
     */
    private String buildQueryString(String url, Map<String, String> params) {
        // 构建请求参数
        StringBuilder paramStr = new StringBuilder();
        paramStr.append(url);
        paramStr.append("?");
        Set<String> keys = params.keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            paramStr.append(key).append("=").append(params.get(key));
            if (iterator.hasNext()) {
                paramStr.append("&");
            }
        }
        return paramStr.toString();
    }

    private String buildUrl() {
        if (!host.contains("://")) {
            host = (secure) ? "https://" + host : "http://" + host;
        }
        Uri uri = Uri.parse(host);
        return uri.buildUpon().build().toString();
    }

    private void buildJsonBody(String url, String json) {
        MediaType mType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody body = RequestBody.create(mType, json);
    }

    private WXParamsMerge ensureParams() {
        if (params == null) {
            params = new TreeMap<>();
        }
        return this;
    }

    public WXParamsMerge setUrl(String url) {
        this.url = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            host += url;
        } else {
            host = url;
        }
        return this;
    }

    /**
     * Adds a request parameter.
     */
    public WXParamsMerge addParam(String key, String val) {
        if (params == null) {
            params = new TreeMap<>();
        }
        params.put(key, val);
        return this;
    }

    public WXParamsMerge setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    /**
     * Returns the internal map itself, so later addParam calls also show up in the returned map.
     */
    public TreeMap build() {
        ensureParams();
        buildQueryString(host, params);
        return params;
    }


}
