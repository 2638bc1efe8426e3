/*
 * Sends one cloud request as an RxJava Observable, optionally backed by the disk cache. execute
 * works out the data type from the callback, unwrapping CacheResult<X> to X, and derives the cache
 * key. It then combines the network observable from remote with cache loads and saves according to
 * cacheMode. remote merges HetHttp's common params with this request's own, lets the subclass's
 * buildRequest shape the OkHttp request, and uses parse to turn the reply envelope into the data
 * object or an ApiException. The setters change this instance and return it as R, so they must run
 * before execute.
 */
package com.calsalio.http.request;

import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.DiskCache;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;
import com.calsalio.http.model.HttpParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * One request to the cloud: path, parameters and cache use. The reply is {"code", "msg", "data"};
 * code 0 hands "data" to the callback, any other code fails with that code and msg.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    /**
     * Shared by parse for decoding and by the distinct cache mode for comparing cached and fresh
     * data as JSON text.
     */
    private static final Gson GSON = new Gson();
    private final String url;
    private final HttpParams params = new HttpParams();
    private CacheMode cacheMode;
    private String cacheKey;
    private long cacheTime = -1;

    protected BaseRequest(String url) {
        this.url = url;
    }

    /**
     * The cast holds only when R is the subclass itself, as in GetRequest extends
     * BaseRequest<GetRequest>.
     */
    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    /** Key of the cache entry; by default the path with this request's own params. */
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    /** Seconds a cache entry stays valid; -1 (the default) keeps it for ever. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    /**
     * The OkHttp request for url with params (common ones first) and the common headers.
     */
    protected abstract Request buildRequest(HttpUrl url, Map<String, String> params, Request.Builder builder);

    /**
     * Sends the request on an io thread and calls back on the main thread; unsubscribing cancels
     * both the call and the callback.
     */
    public <T> Subscription execute(final SimpleCallBack<T> callBack) {
        final HetHttp http = HetHttp.getInstance();
        Type type = callBack.getType();
        // When the callback asks for CacheResult<X>, X is the type that is parsed and cached, and
        // each item is wrapped before onSuccess. For example, CacheResult<List<MessageBean>>
        // parses and caches List<MessageBean>.
        final boolean wrap = type instanceof ParameterizedType
                && ((ParameterizedType) type).getRawType() == CacheResult.class;
        final Type dataType = wrap ? ((ParameterizedType) type).getActualTypeArguments()[0] : type;
        // The default key is the path followed by the map's text, so "v1/list" with page=1 gives
        // "v1/list{page=1}". Common params are not part of it, and the same params added in
        // another order give a different key.
        final String key = cacheKey != null ? cacheKey : url + params.urlParamsMap;
        final DiskCache cache = http.getDiskCache();
        // Nothing is sent here; the call happens only when the result below is subscribed.
        final Observable<Object> remote = remote(http, dataType);
        Observable<Object> result;
        if (cacheMode == null) {
            result = remote;
        } else {
            // Only non-null data is stored, so a reply whose "data" is null still reaches the
            // callback as null but leaves the cache entry as it was.
            final Observable<Object> remoteSaved = remote.doOnNext(data -> {
                if (data != null) {
                    cache.save(key, data);
                }
            });
            switch (cacheMode) {
                case FIRSTCACHE:
                    // defer reads the cache at subscribe time on the io thread rather than on the
                    // caller's thread. On a hit the network is never called.
                    result = Observable.defer(() -> {
                        Object cached = cache.load(key, dataType, cacheTime);
                        return cached != null ? Observable.just(cached) : remoteSaved;
                    });
                    break;
                case FIRSTREMOTE:
                    // The network is tried first, with its retries. On any error the cached copy
                    // is emitted instead, and if there is none the original error is passed on.
                    result = remoteSaved.onErrorResumeNext(e -> {
                        Object cached = cache.load(key, dataType, cacheTime);
                        return cached != null ? Observable.just(cached) : Observable.error(e);
                    });
                    break;
                default:
                    // CACHEANDREMOTEDISTINCT: once the cache has answered, a failing network is
                    // not reported.
                    result = Observable.defer(() -> {
                        Object cached = cache.load(key, dataType, cacheTime);
                        if (cached == null) {
                            return remoteSaved;
                        }
                        // Cached and fresh data are compared as JSON text. The fresh value is
                        // emitted as a second item only when it differs, so the callback gets
                        // onSuccess once or twice.
                        final String cachedJson = GSON.toJson(cached);
                        return Observable.just(cached).concatWith(remoteSaved
                                .filter(data -> !cachedJson.equals(GSON.toJson(data)))
                                .onErrorResumeNext(Observable.empty()));
                    });
                    break;
            }
        }
        // subscribeOn puts the blocking c.execute and the disk cache reads on an io thread;
        // observeOn delivers every callback on the main thread.
        return result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An ApiException, for example a nonzero reply code, passes unchanged; any
                        // other throwable, such as an IOException left after the retries, is
                        // wrapped.
                        callBack.onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object data) {
                        // The unchecked cast relies on parse having produced dataType, which was
                        // taken from this same callback.
                        callBack.onSuccess((T) (wrap ? new CacheResult<>(data) : data));
                    }
                });
    }

    /**
     * Each subscription, including each retry, builds and sends a fresh call. In RxJava 1 the
     * retry count starts at 1 on the first failure, so with getRetryCount() equal to 2 there are
     * at most 3 attempts, and only while the failure is an IOException.
     */
    private Observable<Object> remote(final HetHttp http, final Type dataType) {
        Observable<Object> call = Observable.unsafeCreate(subscriber -> {
            // Common params come first; putAll then overrides any common key this request also
            // sets, and the key keeps its common position.
            Map<String, String> all = new LinkedHashMap<>(http.getCommonParams().urlParamsMap);
            all.putAll(params.urlParamsMap);
            Request.Builder builder = new Request.Builder();
            for (Map.Entry<String, String> e : http.getCommonHeaders().headersMap.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            // resolve follows relative-URL rules, so a path starting with "/" replaces the base
            // URL's whole path instead of appending to it.
            Call c = http.getOkHttpClient().newCall(buildRequest(HttpUrl.get(http.getBaseUrl()).resolve(url),
                    all, builder));
            // Unsubscribing, directly or through the Subscription from execute, cancels the
            // in-flight OkHttp call.
            subscriber.add(Subscriptions.create(c::cancel));
            Object data;
            // Try-with-resources closes the response. Any throwable from sending or parsing goes
            // to onError, while onNext stays outside the try so that onError is never called after
            // onNext for the same call.
            try (Response response = c.execute()) {
                data = parse(response, dataType);
            } catch (Throwable e) {
                subscriber.onError(e);
                return;
            }
            subscriber.onNext(data);
            subscriber.onCompleted();
        });
        // Only a network failure is tried again.
        return call.retry((count, e) -> count <= http.getRetryCount() && e instanceof IOException);
    }

    /**
     * A non-2xx status becomes an ApiException with the HTTP code. A body that is not a JSON
     * object, or has no primitive code, gives ERROR. A nonzero code gives that code and msg. For
     * code 0, a missing or null data returns null; otherwise data is decoded into dataType.
     */
    private static Object parse(Response response, Type dataType) throws IOException, ApiException {
        if (!response.isSuccessful()) {
            throw new ApiException(response.code(), response.message());
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.ERROR, "reply is no JSON object");
        }
        JsonElement code = json.get("code");
        JsonElement msg = json.get("msg");
        if (code == null || !code.isJsonPrimitive()) {
            throw new ApiException(ApiException.ERROR, "reply has no code");
        }
        if (code.getAsInt() != 0) {
            throw new ApiException(code.getAsInt(), msg == null || msg.isJsonNull() ? null : msg.getAsString());
        }
        JsonElement data = json.get("data");
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // String targets get the raw text instead of Gson decoding. {"data":{"a":1}} yields the
        // text {"a":1}, and {"data":"x"} yields x without quotes.
        if (dataType == String.class) {
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        try {
            return GSON.fromJson(data, dataType);
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.ERROR, "data does not fit " + dataType);
        }
    }
}
