/*
 * Exercises HetHttp's requests and cache modes against an OkHttp MockWebServer. setUp points
 * HetHttp at the server and adds a common cookie header, an appId param, a Gson disk converter,
 * two retries, and an interceptor that adds timestamp and url params. Each test enqueues responses
 * in the order its requests will consume them. The get helper sends a GET to /v1/app/list under
 * the shared cache key list-d1 and pumps the main looper until the request's Subscription ends,
 * then returns the Recorder holding what was delivered. Tests then compare the recorded names, the
 * error, and server.takeRequest or getRequestCount to see what actually went over the wire.
 */
package com.calsalio.http;

import android.os.Looper;

import com.calsalio.http.cache.converter.GsonDiskConverter;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;
import com.calsalio.http.interceptor.BaseDynamicInterceptor;
import com.calsalio.http.model.HttpHeaders;
import com.calsalio.http.model.HttpParams;
import com.calsalio.http.request.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HetHttpTest {
    private MockWebServer server;

    /**
     * Gson fills name from each element of the reply's data array; the field needs no setter.
     */
    public static class Item {
        String name;
    }

    /** Records what a request delivers: data of each onSuccess, or the error. */
    private static class Recorder extends SimpleCallBack<CacheResult<List<Item>>> {
        /**
         * One entry is added per onSuccess, so a mode that answers from the cache and again from
         * the network shows two names, e.g. [a, b].
         */
        final List<String> names = new ArrayList<>();
        /**
         * error stays null unless onError runs, which lets tests assert that a fallback reported
         * nothing.
         */
        ApiException error;

        @Override
        public void onError(ApiException e) {
            error = e;
        }

        @Override
        public void onSuccess(CacheResult<List<Item>> result) {
            // Only the first element is read, since reply always builds a one-element data array.
            names.add(result.data.get(0).name);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // As the application sets it up: common headers and params, converter, retries, a
        // dynamic-param interceptor.
        HetHttp.init(RuntimeEnvironment.getApplication());
        HttpHeaders headers = new HttpHeaders();
        headers.put("cookie", "strategy=1");
        HttpParams params = new HttpParams();
        params.put("appId", "30590");
        HetHttp.getInstance()
                .setBaseUrl(server.url("/").toString())
                .setCertificates(new InputStream[]{})
                .debug("HetHttp", false)
                .addCommonHeaders(headers)
                .addCommonParams(params)
                .setCacheDiskConverter(new GsonDiskConverter())
                .setRetryCount(2)
                .addInterceptor(new BaseDynamicInterceptor<BaseDynamicInterceptor>() {
                    @Override
                    public TreeMap<String, String> addCommonParams(TreeMap<String, String> p) {
                        p.put("timestamp", "1700000000000");
                        p.put("url", getHttpUrl().url().toString());
                        return p;
                    }
                });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String reply(String name) {
        // reply("a") gives {"code":0,"msg":"ok","data":[{"name":"a"}]}, the envelope whose code 0
        // counts as success.
        return "{\"code\":0,\"msg\":\"ok\",\"data\":[{\"name\":\"" + name + "\"}]}";
    }

    /** Runs the main looper until the request has finished (its callbacks are posted there). */
    private static void await(rx.Subscription subscription) throws InterruptedException {
        // Callbacks are posted to the main looper, so it is idled on each pass. An unsubscribed
        // Subscription signals that the request finished. The loop gives up after 10 s, checking
        // every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (subscription.isUnsubscribed()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("request did not finish");
    }

    private Recorder get(CacheMode mode, long cacheTime) throws InterruptedException {
        Recorder recorder = new Recorder();
        // Every call uses the same cache key, list-d1, so each later call in a test reads what the
        // earlier ones cached.
        BaseRequest<?> request = HetHttp.get("/v1/app/list").params("deviceId", "d1")
                .cacheMode(mode).cacheKey("list-d1").cacheTime(cacheTime);
        await(request.execute(recorder));
        return recorder;
    }

    @Test
    public void getAndPostCarryCommonHeadersAndParams() throws Exception {
        server.enqueue(new MockResponse().setBody(reply("a")));
        // FIRSTREMOTE with a working server delivers only the network result, once.
        Recorder list = get(CacheMode.FIRSTREMOTE, 60);
        assertEquals("[a]", list.names.toString());
        RecordedRequest got = server.takeRequest();
        assertEquals("GET", got.getMethod());
        assertEquals("strategy=1", got.getHeader("cookie"));
        assertEquals("30590", got.getRequestUrl().queryParameter("appId"));
        assertEquals("d1", got.getRequestUrl().queryParameter("deviceId"));
        assertEquals("1700000000000", got.getRequestUrl().queryParameter("timestamp"));
        // The url param holds the full server URL of the path, as built by the interceptor.
        assertEquals(server.url("/v1/app/list").toString(), got.getRequestUrl().queryParameter("url"));

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"id\":7}}"));
        final List<String> data = new ArrayList<>();
        // With a String callback, the data part of the reply, {"id":7}, is handed over as raw JSON
        // text.
        await(HetHttp.post("/v1/device/bind").params("version", "1.1").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                data.add("error " + e);
            }

            @Override
            public void onSuccess(String s) {
                data.add(s);
            }
        }));
        assertEquals("[{\"id\":7}]", data.toString());
        RecordedRequest posted = server.takeRequest();
        assertEquals("POST", posted.getMethod());
        assertEquals("strategy=1", posted.getHeader("cookie"));
        assertEquals("/v1/device/bind", posted.getPath());
        // The form body lists the params alphabetically: appId, timestamp, url, version. ":" and
        // "/" in the url value are percent-encoded as %3A and %2F.
        assertEquals("appId=30590&timestamp=1700000000000&url=" + server.url("/v1/device/bind").toString()
                .replace(":", "%3A").replace("/", "%2F") + "&version=1.1", posted.getBody().readUtf8());
    }

    @Test
    public void firstCacheServesUntilExpiry() throws Exception {
        server.enqueue(new MockResponse().setBody(reply("a")));
        server.enqueue(new MockResponse().setBody(reply("b")));
        assertEquals("[a]", get(CacheMode.FIRSTCACHE, 60).names.toString());
        // The second call is served from the 60 s cache, so only one request reaches the server
        // and "b" stays queued.
        assertEquals("[a]", get(CacheMode.FIRSTCACHE, 60).names.toString());
        assertEquals(1, server.getRequestCount());
        // Two minutes later the 60 s entry has expired.
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "het-http-cache").listFiles();
        for (File f : files) {
            assertTrue(f.setLastModified(System.currentTimeMillis() - 120_000));
        }
        assertEquals("[b]", get(CacheMode.FIRSTCACHE, 60).names.toString());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void firstRemoteFallsBackToCacheAndServerCodesFail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        Recorder none = get(CacheMode.FIRSTREMOTE, 60);
        // With nothing cached, an HTTP 500 reaches onError carrying 500 as its code.
        assertEquals(500, none.error.getCode());

        server.enqueue(new MockResponse().setBody(reply("a")));
        server.enqueue(new MockResponse().setBody("{\"code\":100010101,\"msg\":\"token\"}"));
        assertEquals("[a]", get(CacheMode.FIRSTREMOTE, 60).names.toString());
        // The second reply has code 100010101 and counts as a failure. FIRSTREMOTE then answers
        // from the "a" cached by the call before, and reports no error.
        Recorder fallback = get(CacheMode.FIRSTREMOTE, 60);
        assertEquals("[a]", fallback.names.toString());
        assertNull(fallback.error);

        // Without a cache mode the server's code comes through as the error.
        server.enqueue(new MockResponse().setBody("{\"code\":100010101,\"msg\":\"token\"}"));
        Recorder plain = get(null, 60);
        assertEquals(100010101, plain.error.getCode());
        assertEquals("token", plain.error.getMessage());
    }

    @Test
    public void cacheAndRemoteDistinctDeliversTheRemoteOnlyWhenItDiffers() throws Exception {
        server.enqueue(new MockResponse().setBody(reply("a")));
        server.enqueue(new MockResponse().setBody(reply("a")));
        server.enqueue(new MockResponse().setBody(reply("b")));
        server.enqueue(new MockResponse().setResponseCode(500));
        // First call: cache empty, network "a", giving [a]. Second: cache "a", network "a" is the
        // same and is not delivered again, giving [a]. Third: cache "a", network "b" differs,
        // giving [a, b], and the cache now holds b.
        assertEquals("[a]", get(CacheMode.CACHEANDREMOTEDISTINCT, 60).names.toString());
        assertEquals("[a]", get(CacheMode.CACHEANDREMOTEDISTINCT, 60).names.toString());
        assertEquals("[a, b]", get(CacheMode.CACHEANDREMOTEDISTINCT, 60).names.toString());
        // The network fails after the cache (now b) has answered: no error is reported.
        Recorder failed = get(CacheMode.CACHEANDREMOTEDISTINCT, 60);
        assertEquals("[b]", failed.names.toString());
        assertNull(failed.error);
        // Each of the four calls made exactly one network request, including the failed fourth.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void networkFailuresAreRetriedRetryCountTimes() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody(reply("a")));
        // With retryCount 2, two dropped connections are retried, and the third attempt returns
        // "a": 1 + 2 = 3 requests. cacheTime -1 with no cache mode sends the request straight to
        // the server.
        assertEquals("[a]", get(null, -1).names.toString());
        assertEquals(3, server.getRequestCount());
    }
}
