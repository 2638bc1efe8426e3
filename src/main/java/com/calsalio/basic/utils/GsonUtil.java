/*
 * Eagerly created singleton wrapping one Gson, which is thread-safe, for JSON conversion.
 */
package com.calsalio.basic.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 共用的Gson
 */
public class GsonUtil {
    private static final GsonUtil instance = new GsonUtil();
    /**
     * Default settings: null fields are omitted when serializing, unlike BaseHttp.newGson, and
     * fromJson on a null string returns null.
     */
    private final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T toObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public <T> T toObject(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
