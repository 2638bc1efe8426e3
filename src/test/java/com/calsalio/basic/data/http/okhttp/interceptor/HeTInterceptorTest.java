/*
 * Drives HeTInterceptor through an OkHttp client against a MockWebServer whose queued JSON replies
 * pick the interceptor's branch. The branches tested are sign-error retries, token refresh,
 * refused refresh with logout, server-time correction, and non-JSON pass-through. setUp points the
 * global host at the server and installs an old token pair, so refresh calls reach the same server
 * and their requests can be counted in order. A final test checks CustomHttpApi's synchronous GET.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import android.os.Looper;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.utils.CustomHttpApi;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeTInterceptorTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and a client whose
     * only interceptor is the one under test.
     */
    MockWebServer server = new MockWebServer();
    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeTInterceptor()).build();

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        // The refresh path the interceptor calls is built from this host, so it hits the same
        // server as the test requests.
        AppGlobalHost.setHost("http://" + server.getHostName() + ":" + server.getPort());
        AppConstant.APPID = "10001";
        AppConstant.APP_SECRET = "app-secret";
        AuthModel auth = new AuthModel();
        auth.setAccessToken("old-token");
        auth.setRefreshToken("old-refresh");
        // The interceptor needs a refresh token to try a refresh, and the tests compare the access
        // token it sends afterwards.
        TokenManager.getInstance().setAuthModel(auth);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Sends the params as a form POST to /v1/x and returns the response after the interceptor has
     * finished.
     */
    Response post(Map<String, String> params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return client.newCall(new Request.Builder().url(server.url("/v1/x")).post(form.build()).build()).execute();
    }

    @Test
    public void signErrorsStopAfterSixRetriesAndRefusedRefreshLogsOut() throws Exception {
        // Seven sign errors: the original request plus six retries, after which the interceptor
        // gives up.
        for (int i = 0; i < 7; i++) {
            server.enqueue(json("{\"code\":100010105,\"msg\":\"sign error\"}"));
        }
        TreeMap<String, String> params = new HetParamsMerge().add("a", "1").setPath("/v1/x").isHttps(false).sign(true).getParams();
        // The last sign-error body is handed back unchanged rather than an exception.
        assertEquals(100010105, new org.json.JSONObject(post(params).body().string()).getInt("code"));
        // The seven queued replies are used up, so no further retry was sent.
        assertEquals(7, server.getRequestCount());

        server.enqueue(json("{\"code\":100010101,\"msg\":\"token expired\"}"));
        // The token-expired reply makes the interceptor call refresh, and this second reply
        // refuses the refresh.
        server.enqueue(json("{\"code\":100010100,\"msg\":\"refresh token expired\"}"));
        final List<Object> loginout = new ArrayList<>();
        RxBus.getInstance().register("loginout", loginout::add, HeTInterceptorTest.class);
        Response response = post(params);
        // Runs tasks posted to the main looper, so a loginout event posted there reaches the
        // listener before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.getInstance().clear(HeTInterceptorTest.class);

        // When the refresh is refused, the caller gets the original token-expired body.
        assertEquals(100010101, new org.json.JSONObject(response.body().string()).getInt("code"));
        // Skips the seven sign-error requests and the token-expired request, so the next one taken
        // is the ninth.
        for (int i = 0; i < 8; i++) {
            server.takeRequest();
        }
        assertEquals("/v1/account/token/refresh", server.takeRequest().getRequestUrl().encodedPath());
        // A refused refresh clears the login and publishes exactly one loginout event.
        assertFalse(TokenManager.getInstance().isLogin());
        assertEquals(1, loginout.size());
    }

    @Test
    public void getIsResentWithRefreshedTokenAndNewSignInItsQuery() throws Exception {
        server.enqueue(json("{\"code\":100010101,\"msg\":\"token expired\"}"));
        server.enqueue(json("{\"code\":0,\"data\":{\"accessToken\":\"new-token\",\"refreshToken\":\"new-refresh\"}}"));
        // Queued in order: token expired, a refresh that returns a new token pair, then the reply
        // to the resent request.
        server.enqueue(json("{\"code\":0,\"data\":\"ok\"}"));
        HttpUrl.Builder url = server.url("/v1/x").newBuilder();
        // The signed params go into the query string, so the interceptor must rewrite the query
        // rather than a body.
        for (Map.Entry<String, String> e : new HetParamsMerge().add("a", "1").setPath("/v1/x").isHttps(false)
                .sign(true).accessToken(true).timeStamp(true).getParams().entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }

        Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute();

        assertEquals("{\"code\":0,\"data\":\"ok\"}", response.body().string());
        // The first recorded request is the original GET with the old token.
        server.takeRequest();
        assertEquals("/v1/account/token/refresh", server.takeRequest().getRequestUrl().encodedPath());
        // The third request is the resend, which must carry the refreshed access token.
        HttpUrl resent = server.takeRequest().getRequestUrl();
        assertEquals("new-token", resent.queryParameter("accessToken"));
        TreeMap<String, String> unsigned = new TreeMap<>();
        for (String name : resent.queryParameterNames()) {
            unsigned.put(name, resent.queryParameter(name));
        }
        String sign = unsigned.remove("sign");
        // Re-signing the resent query without its sign must give the same sign, so the interceptor
        // signed the new params and not the old ones.
        assertEquals(new HetParamsMerge().addMap(unsigned).setPath("/v1/x").isHttps(false).sign(), sign);
    }

    @Test
    public void aPageThatIsNotJsonIsHandedOnAndAnUploadIsResentAsAForm() throws Exception {
        // A text/html reply is not parsed as JSON and reaches the caller as it was.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html>busy</html>"));
        Response page = client.newCall(new Request.Builder().url(server.url("/v1/x")).build()).execute();
        assertEquals("<html>busy</html>", page.body().string());

        // A timestamp error whose data holds a server time value triggers one resend, answered by
        // the success reply.
        server.enqueue(json("{\"code\":100010104,\"msg\":\"timestamp error\",\"data\":1765800000000}"));
        server.enqueue(json("{\"code\":0,\"data\":\"ok\"}"));
        // The multipart body has its own timestamp part, so the resend must rebuild a multipart
        // body.
        MultipartBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("timestamp", "1").addFormDataPart("content", "noisy fan").build();
        Response response = client.newCall(new Request.Builder().url(server.url("/v1/x")).post(upload).build()).execute();

        assertEquals("{\"code\":0,\"data\":\"ok\"}", response.body().string());
        server.takeRequest();
        server.takeRequest();
        // The third request overall is the resend, and it keeps the multipart/form-data type.
        String resent = server.takeRequest().getHeader("Content-Type");
        assertTrue(resent, resent.startsWith("multipart/form-data"));
    }

    /** A synchronous GET through CustomHttpApi hands back the body the server sent. */
    @Test
    public void syncGetReturnsTheBodyItFetched() throws Exception {
        server.enqueue(json("{\"code\":0,\"data\":\"ok\"}"));
        Map<String, String> params = new TreeMap<>();
        params.put("a", "1");

        // The base URL ends in a slash and the path has none, so the request path expected below
        // shows how the two are joined.
        ResponseBody body = CustomHttpApi.doSyncGet(server.url("/").toString(), "v1/x", params);

        assertEquals("{\"code\":0,\"data\":\"ok\"}", body.string());
        // The params map becomes the query string.
        assertEquals("/v1/x?a=1", server.takeRequest().getPath());
    }
}
