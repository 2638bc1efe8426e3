package com.calsalio.log.utils;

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
 * Gson 解析工具类
 * @className GsonUtil
 *
 */
public class GsonUtil {

    /**
     * Lazily created shared instance. The public constructor can still make separate instances,
     * each with its own Gson.
     */
    private static volatile GsonUtil instance = null;

    private Gson gson = null;

    public GsonUtil() {
        super();
        gson = getGson();
    }

    public static GsonUtil getInstance() {

        if (instance == null) {
            synchronized (GsonUtil.class) {
                if (instance == null) {
                    instance = new GsonUtil();
                }
            }
        }

        return instance;
    }

    /**
     *
     * returns a Gson instance use the gsonBuilder to build the Gson instance
     *
     * @return Gson
     */
    public Gson getGson() {

        // gson is null only during construction, so every instance builds its configured Gson
        // exactly once.
        if (gson == null) {
            // Whole-valued Doubles are written as longs: 3.0 becomes 3, while 3.5 stays 3.5.
            gson = new GsonBuilder().registerTypeAdapter(Double.class,new JsonSerializer() {
                @Override
                public JsonElement serialize(Object src, Type arg1, JsonSerializationContext arg2) {
                    return serializeDouble((Double) src,arg1,arg2);
                }

                public JsonElement serializeDouble(Double src, Type arg1, JsonSerializationContext arg2) {
                    if (src == src.longValue())
                        return new JsonPrimitive(src.longValue());
                    return new JsonPrimitive(src);
                }

            }).excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
                    Modifier.STATIC)
                    .serializeNulls() //设置有值对象为null时，序列化到json中
                    .create();
        }

        return gson;
    }

    /**
     * fromJson(String, Class) parses the specified Json into an object of
     * type classOfT.
     *
     * @param json
     * @param classOfT
     * @return T parsed object
     */
    public <T> T fromJson(String json, Class<T> classOfT){
        return gson.fromJson(json, classOfT);

    }

    /**
     * fromJson(String, Type) parses the specified Json into an object of
     * the given type.
     * 范式参数解析
     * @param json
     * @param type
     * @return T parsed object
     */
    public <T> T fromJson(String json, Type type){
        return gson.fromJson(json, type);

    }

    /**
     * toJson(Object) serializes the specified object into its Json
     * representation.
     *
     * @param data
     * @return String json
     */
    public String toJson(Object data){
        return gson.toJson(data);
    }

    /**
     * 将json字符串转换成Map类型
     * @param json
     * @return
     */
    public Map fromJsonToMap(String json){
        // Every value is read as a Long, so non-integer or out-of-range numbers in the JSON fail
        // to parse.
        Type t = new TypeToken<Map<String, Long>>() {}.getType();
        return gson.fromJson(json, t);
    }
}
