package com.calsalio.http.callback;

import com.calsalio.http.exception.ApiException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of HetHttp request, on the main thread. T is the type of the reply's "data"; a
 * CacheResult&lt;X&gt; gets X wrapped with where it came from.
 */
public abstract class SimpleCallBack<T> {

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);

    /**
     * The T this subclass was written for.
     */
    public Type getType() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return String.class;
    }
}
