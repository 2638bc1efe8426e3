/*
 * Collects request parameters in insertion order and silently drops any pair whose key or value is
 * null. The map and HttpParams overloads both go through the single-pair put, so that rule holds
 * for every way of adding.
 */
package com.calsalio.http.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters; a second put of a key replaces the first.
 */
public class HttpParams {
    /**
     * A later put of an existing key changes its value but not its position, because LinkedHashMap
     * keeps the first insertion order, which is the order BaseRequest sends and uses in its
     * default cache key.
     */
    public final Map<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void put(HttpParams params) {
        if (params != null) {
            put(params.urlParamsMap);
        }
    }
}
