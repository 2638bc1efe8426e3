package com.calsalio.http.cache.model;

/**
 * How a request uses the disk cache. A request without a mode neither reads nor writes it.
 */
public enum CacheMode {
    /** The cache when it holds an entry that has not expired, else the network (and the reply is cached). */
    FIRSTCACHE,
    /** The network (and the reply is cached); the cache only when the network fails. */
    FIRSTREMOTE,
    /** The cache at once if it has an entry, then the network, whose reply is delivered only when it differs. */
    CACHEANDREMOTEDISTINCT
}
