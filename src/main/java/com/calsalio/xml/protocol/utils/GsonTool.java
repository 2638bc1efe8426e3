/*
 * Supplies one shared Gson configuration and thin JSON conversion helpers around it. getInstance
 * lazily creates a singleton with double-checked locking on a volatile field. Each instance builds
 * its Gson in the constructor through getGson, and every helper uses that Gson. The configuration
 * writes whole Double values without a fraction, skips final, transient and static fields, and
 * writes null fields out.
 */
package com.calsalio.xml.protocol.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Hetim VO对象工具类
 *
 */
public class GsonTool {

    private static volatile GsonTool instance = null;

    private Gson gson = null;

    /**
     * The constructor is public, so callers can also make separate instances, each with its own
     * Gson.
     */
    public GsonTool() {
        gson = getGson();
    }

    /**
     * 单实例
     *
     * @return
     */
    public static GsonTool getInstance() {
        if (instance == null) {
            synchronized (GsonTool.class) {
                if (instance == null) {
                    instance = new GsonTool();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        if(gson==null) {
            gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                    JsonElement json = null;
                    // Compares the value with its long truncation: 3.0 equals 3 and is written as
                    // 3, while 2.5 does not match and stays 2.5.
                    if(src == src.longValue()) {
                        json = new JsonPrimitive(src.longValue());
                    } else {
                        json = new JsonPrimitive(src);
                    }

                    return json;
                }
            }).excludeFieldsWithModifiers(
                    Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls().create();

        }
        return gson;
    }

    /**
     * 将json串转为bean
     *
     * @param classOfT
     * @param <T>
     * @return
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * 将json串转为bean
     *
     * @param typeOfT
     * @param <T>
     * @return
     */
    public <T> T fromJson(String json, Type typeOfT) {

        // Takes a Type rather than a Class, so generic targets built with TypeToken, as in
        // fromJsonToMap, keep their type arguments.
        return gson.fromJson(json, typeOfT);
    }

    /**
     * 将bean转化为json字符串
     *
     * @param src
     * @return
     */
    public String toJson(Object src) {
        return gson.toJson(src);
    }


    /**
     * 将json转为map
     *
     * @param json
     * @return
     */
    public Map fromJsonToMap(String json) {
        // Values are read as Long, so {"a": 5} yields a map from "a" to 5L.
        Type type = new TypeToken<Map<String, Long>>() {
        }.getType();

        return gson.fromJson(json, type);
    }


}
