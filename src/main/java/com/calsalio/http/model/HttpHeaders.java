package com.calsalio.http.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers; a second put of a name replaces the first.
 */
public class HttpHeaders {
    public final Map<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }
}
