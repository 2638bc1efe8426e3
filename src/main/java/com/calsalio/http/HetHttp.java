/*
 * Holds one process-wide configuration for HTTP requests: base URL, common headers and params,
 * interceptors, retry count, certificate trust and a disk cache. The OkHttpClient and DiskCache
 * are built lazily from that configuration and then kept. Every setter that changes what they
 * depend on clears the kept object, so the next getter rebuilds it.
 */
package com.calsalio.http;

import android.app.Application;
import android.util.Log;

import com.calsalio.http.cache.DiskCache;
import com.calsalio.http.cache.converter.GsonDiskConverter;
import com.calsalio.http.model.HttpHeaders;
import com.calsalio.http.model.HttpParams;
import com.calsalio.http.request.GetRequest;
import com.calsalio.http.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Subscription;

/**
 * Entry of the http library: init once with the application, configure getInstance(), then
 * HetHttp.get(path) / HetHttp.post(path) ... execute(callback).
 */
public final class HetHttp {
    /**
     * Marked volatile so that an instance set by init on one thread is seen fully built by
     * getInstance on another.
     */
    private static volatile HetHttp instance;
    private final Application context;
    private String baseUrl;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final HttpParams commonParams = new HttpParams();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private GsonDiskConverter diskConverter = new GsonDiskConverter();
    private DiskCache diskCache;
    private X509TrustManager trustManager;
    private String debugTag;
    private int retryCount;
    private OkHttpClient okHttpClient;

    private HetHttp(Application context) {
        this.context = context;
    }

    /**
     * Starts a fresh configuration; getInstance() fails before this.
     */
    public static void init(Application app) {
        // Each call replaces the instance, dropping all earlier configuration and the cached
        // client and disk cache.
        instance = new HetHttp(app);
    }

    public static HetHttp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call HetHttp.init(Application) first");
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Stops a request that execute started; null or finished ones are ignored. */
    public static void cancelSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public HetHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Trusts only the given certificates for https; none keeps the system's trust.
     */
    public synchronized HetHttp setCertificates(InputStream[] certificates) {
        if (certificates == null || certificates.length == 0) {
            trustManager = null;
        } else {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty key store, to which only the given
                // certificates are added.
                keyStore.load(null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    Certificate certificate = factory.generateCertificate(certificates[i]);
                    // Each certificate gets its own alias (cert0, cert1 and so on), so none
                    // overwrites another.
                    keyStore.setCertificateEntry("cert" + i, certificate);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                // A trust manager built from this store accepts only chains that end in these
                // certificates.
                trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            } catch (GeneralSecurityException | IOException e) {
                // Any unreadable certificate aborts the whole call and leaves the earlier trust
                // manager in place.
                throw new IllegalArgumentException("bad certificate", e);
            }
        }
        // Forces the next getOkHttpClient call to rebuild with the new trust settings.
        okHttpClient = null;
        return this;
    }

    /** With enabled, each request and its reply status are logged under tag. */
    public synchronized HetHttp debug(String tag, boolean enabled) {
        debugTag = enabled ? tag : null;
        okHttpClient = null;
        return this;
    }

    public HetHttp addCommonHeaders(HttpHeaders headers) {
        // A header already present under the same key is replaced by the new value.
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    public HetHttp addCommonParams(HttpParams params) {
        commonParams.put(params);
        return this;
    }

    public synchronized HetHttp setCacheDiskConverter(GsonDiskConverter converter) {
        diskConverter = converter;
        // Dropped so that the next getDiskCache call builds a cache with the new converter.
        diskCache = null;
        return this;
    }

    /** Times a request is sent again after a network failure. */
    public HetHttp setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public synchronized HetHttp addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        okHttpClient = null;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public synchronized DiskCache getDiskCache() {
        if (diskCache == null) {
            // Entries live in a folder of their own under the app's cache directory.
            diskCache = new DiskCache(new File(context.getCacheDir(), "het-http-cache"), diskConverter);
        }
        return diskCache;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Interceptors run in the order they were added.
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            if (debugTag != null) {
                // Copied to a final local so the built client keeps logging under this tag even if
                // debug is called later.
                final String tag = debugTag;
                // Added after the user interceptors, so it logs the request as they left it and
                // sees the reply before they do.
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    Log.d(tag, request.method() + " " + request.url());
                    Response response = chain.proceed(request);
                    Log.d(tag, response.code() + " " + request.url());
                    return response;
                });
            }
            if (trustManager != null) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Only the custom trust manager is installed, and the same one is passed to
                    // OkHttp, which requires it alongside the socket factory.
                    sslContext.init(null, new X509TrustManager[]{trustManager}, null);
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Built once and reused until a setter clears it, so requests share one client and its
            // connection pool.
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }
}
