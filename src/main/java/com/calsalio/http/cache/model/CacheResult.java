package com.calsalio.http.cache.model;

/**
 * What a cached request delivers: the reply's data, from the cache or the network.
 */
public class CacheResult<T> {
    public T data;

    public CacheResult(T data) {
        this.data = data;
    }
}
