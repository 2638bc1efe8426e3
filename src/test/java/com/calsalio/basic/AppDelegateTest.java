/*
 * Starts a MockWebServer whose answer method checks each request in turn: the clock request on
 * "/", a token refresh, a kick code, the access token, the timestamp and then the signature.
 * AppDelegate is initialised against it. The test waits for init to read the server clock,
 * installs an old token and makes one ListModel call. The interceptor must refresh the token, take
 * the server time and sign again, which gives four list requests. Two kick codes must then cancel
 * the call, log out and post a loginout event each.
 */
package com.calsalio.basic;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppDelegate.init, then a signed request through BaseRetrofit/RetrofitManager that the
 * server answers with each reply code HeTInterceptor acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {
    /**
     * Served as the Date header. HTTP dates have whole-second precision, and this value is a whole
     * number of seconds, so it comes back exactly.
     */
    static final long NET_TIME = 1700000000000L;
    /**
     * Five seconds after NET_TIME; sent as the data of the timestamp reply so the client switches
     * to it.
     */
    static final long SERVER_TIME = 1700000005000L;
    static final String PATH = "/v1/device/list";

    interface ListService {
        /**
         * encoded = true keeps the slashes in PATH from being escaped.
         */
        @FormUrlEncoded
        @POST("{path}")
        Call<ApiResult<String>> list(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);
    }

    public static class ListModel extends BaseRetrofit<ListService> {
        Call<ApiResult<String>> list() {
            // The path and isHttps(false) match what answer uses to recompute the signature, so
            // both sides sign the same inputs.
            return api.list(PATH, new HetParamsMerge().add("roomId", "3").setPath(PATH)
                    .isHttps(false).sign(true).accessToken(true).timeStamp(true).getParams());
        }
    }

    MockWebServer server = new MockWebServer();
    CountDownLatch netTimeAsked = new CountDownLatch(1);
    List<Map<String, String>> listRequests = new ArrayList<>();
    boolean signErrorSent;
    int logoutCode;

    /**
     * Decodes a form body into a sorted map; a pair without '=' maps to an empty string.
     */
    static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * The stand-in server: a token, a clock and a signature it checks, in that order.
     */
    MockResponse answer(RecordedRequest request) throws Exception {
        // init sends this request to read the clock.
        if (request.getPath().equals("/")) {
            netTimeAsked.countDown();
            return new MockResponse().setHeader("Date", new java.util.Date(NET_TIME));
        }
        if (request.getPath().equals("/v1/account/token/refresh")) {
            return json("{\"code\":0,\"data\":{\"accessToken\":\"new-token\",\"refreshToken\":\"new-refresh\"}}");
        }
        // Every other path counts as a list request, recorded before any check, so refused
        // attempts appear in listRequests too.
        Map<String, String> params = form(request);
        listRequests.add(params);
        // While set, the kick reply comes before the token check, so even a valid token is
        // refused.
        if (logoutCode != 0) {
            return json("{\"code\":" + logoutCode + ",\"msg\":\"logged in elsewhere at 2017-01-01 00:00:00\"}");
        }
        if (!"new-token".equals(params.get("accessToken"))) {
            return json("{\"code\":100010101,\"msg\":\"token expired\"}");
        }
        if (!String.valueOf(SERVER_TIME).equals(params.get("timestamp"))) {
            return json("{\"code\":100010104,\"data\":" + SERVER_TIME + "}");
        }
        // A copy is used so that removing sign does not change the recorded map.
        TreeMap<String, String> unsigned = new TreeMap<>(params);
        String sign = unsigned.remove("sign");
        boolean signOk = sign.equals(new HetParamsMerge().addMap(unsigned).setPath(PATH).isHttps(false).sign());
        // The first correctly signed request is still refused once, forcing a second signature.
        // Trace: old token is refused, refresh, the new token with the net time is refused, the
        // server time is sent but its first signature is refused, then success, which makes four
        // list hits.
        if (!signErrorSent || !signOk) {
            signErrorSent = true;
            return json("{\"code\":100010105,\"msg\":\"sign error\"}");
        }
        return json("{\"code\":0,\"data\":\"devices\"}");
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    // Any exception becomes a 500. For example, a body without sign makes
                    // sign.equals throw.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // Host and port without a scheme.
        AppDelegate.setHostHttp(server.getHostName() + ":" + server.getPort());
        AppDelegate.setAppId("10001");
        AppDelegate.setAppSecret("app-secret");
        AppDelegate.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initThenRequestRecoversFromEachReplyCodeAndLogsOutOnKick() throws Exception {
        // The latch opens when the server receives the clock request; the stored timestamp is set
        // later, so it is polled for up to 100 × 20 ms.
        assertTrue(netTimeAsked.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && TokenManager.getInstance().getTimestamp() != NET_TIME; i++) {
            Thread.sleep(20);
        }
        assertEquals(NET_TIME, TokenManager.getInstance().getTimestamp());
        AuthModel old = new AuthModel();
        old.setAccessToken("old-token");
        old.setRefreshToken("old-refresh");
        // An old token guarantees the first list request is refused for its token.
        TokenManager.getInstance().setAuthModel(old);

        // execute() runs on the test thread, and all four rounds happen inside this one call.
        ApiResult<String> result = new ListModel().list().execute().body();

        assertEquals(0, result.getCode());
        assertEquals("devices", result.getData());
        // old token -> refreshed token -> server clock -> re-signed
        assertEquals(4, listRequests.size());
        Map<String, String> last = listRequests.get(3);
        assertEquals("new-token", last.get("accessToken"));
        assertEquals(String.valueOf(SERVER_TIME), last.get("timestamp"));
        assertEquals("3", last.get("roomId"));
        assertEquals("10001", last.get("appId"));
        assertEquals("new-refresh", TokenManager.getInstance().getAuthModel().getRefreshToken());

        final List<Object> loginout = new ArrayList<>();
        RxBus.getInstance().register("loginout", loginout::add, AppDelegateTest.class);
        for (int code : new int[]{100010102, 100021006}) {
            // The auth model is restored each round, so each kick code starts from a stored token.
            TokenManager.getInstance().setAuthModel(old);
            logoutCode = code;
            try {
                new ListModel().list().execute();
                fail("the logout cancels every call, this one too");
            } catch (IOException canceled) {
                // OkHttp reports a canceled call with an IOException whose message is "Canceled".
                assertEquals("Canceled", canceled.getMessage());
            }
            assertFalse(TokenManager.getInstance().isLogin());
        }
        // loginout events are delivered on the main looper, so it must run before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.getInstance().clear(AppDelegateTest.class);
        assertEquals(2, loginout.size());
        // The time inside the server's message comes out eight hours later, 00:00:00 becoming
        // 08:00:00.
        assertEquals("logged in elsewhere at 2017-01-01 08:00:00", loginout.get(0));
    }
}
