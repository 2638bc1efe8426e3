/*
 * Shows and hides a loading dialog around requests whose URL path has a registered OkHttpTag.
 * setOkHttpTag stores tags by path, and intercept looks up the tag by the request's encoded path.
 * When the tag can show a dialog, intercept posts showLoading to the main thread and keeps the
 * returned handle in dialogs, keyed by the request. Whether the call returns or throws, the
 * finally block removes the tag and posts a runnable that passes the stored handle to hideLoading.
 * Both runnables go to the same main-thread Handler and run in the order posted, so the show runs
 * before the hide.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeTNetworkLoadingInterceptor implements Interceptor {
    /**
     * Tags keyed by path, one per path, so registering the same path again replaces the earlier
     * tag. A null or empty path is stored under "", and intercept never looks that key up because
     * it skips empty paths.
     */
    private ConcurrentHashMap<String, OkHttpTag> okHttpMap = new ConcurrentHashMap<>();

    private NetworkLoadingListener loadingListener;
    /**
     * Dialog handles returned by showLoading, keyed by the Request that caused them, so the hide
     * step can find the dialog for its own request.
     */
    private ConcurrentHashMap<Object, Object> dialogs = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever OkHttp thread
     * calls intercept.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    public HeTNetworkLoadingInterceptor() {
    }

    public HeTNetworkLoadingInterceptor(NetworkLoadingListener loadingListener) {
        this();
        this.loadingListener = loadingListener;
    }

    public void setOkHttpTag(OkHttpTag okHttpTag) {
        if (okHttpTag != null) {
            okHttpMap.put(TextUtils.isEmpty(okHttpTag.getPath()) ? "" : okHttpTag.getPath(), okHttpTag);
        }
    }

    public void setLoadingListener(NetworkLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Set once a show has been queued, so the finally block queues a matching hide for it.
        boolean loadingPosted = false;
        try {
            if (request != null) {
                String path = getPath(request);
                if (!TextUtils.isEmpty(path)) {
                    final OkHttpTag okHttpTag = okHttpMap.get(path);
                    if (loadingListener != null && okHttpTag != null && okHttpTag.canShowDialog()) {
                        loadingPosted = true;
                        mDelivery.post(new Runnable() {
                            public void run() {
                                Object object = loadingListener.showLoading(okHttpTag.getActivity(), okHttpTag.getShowMsg());
                                if (object != null) {
                                    dialogs.put(request, object);
                                }
                            }
                        });
                    }
                }
            }

            return chain.proceed(request);
        } catch (Exception e) {
            throw e;
        } finally {
            if (request != null && loadingListener != null) {
                String path = getPath(request);
                if (!TextUtils.isEmpty(path)) {
                    // Removing the tag makes it one-shot. After a first request to "/api/login"
                    // shows its dialog, a second request to that path finds no tag and shows
                    // nothing unless the tag is registered again.
                    final OkHttpTag okHttpTag = okHttpMap.remove(path);
                    if (loadingPosted || okHttpTag != null && okHttpTag.getActivity() != null) {
                        mDelivery.post(new Runnable() {
                            public void run() {
                                if (request != null) {
                                    // If showLoading returned null, nothing was stored, so
                                    // hideLoading is not called.
                                    Object object = dialogs.remove(request);
                                    if (object != null) {
                                        loadingListener.hideLoading(object);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns the url's encoded path (the path that setProgressMessage registers) when it has
     * segments, and null otherwise. Callers treat null the same as an empty path.
     */
    private String getPath(Request request) {
        String path = null;
        HttpUrl url = request.url();
        if (url.pathSize() > 0) {
            path = url.encodedPath();
            Logc.i(path);
        }
        return path;
    }
}
