/*
 * Robolectric tests that drive the message screens against a MockWebServer. A dispatcher sends
 * each request to answer, which returns canned JSON by path and records cms-message and friend
 * calls in calls. The system-message list is built from systemIds, so a delete changes what the
 * next list request returns. setUp has to point AppDelegate at the server and store a token before
 * any activity is built. Each test then waits with await, which keeps idling the main looper until
 * the UI or calls reach the expected state, and finds rows by their text with row.
 */
package com.calsalio.message.sdk.ui.messageMain;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.manager.HetMsgManager;
import com.calsalio.message.sdk.ui.base.MsgWebViewActivity;
import com.calsalio.message.sdk.ui.messageTypeList.friends.HetMsgFriendActivity;
import com.calsalio.message.sdk.ui.messageTypeList.system.HetMsgSysActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against a cloud on this machine (MockWebServer, reached through AppGlobalHost): the message
 * center, a type list with read and delete, accepting a friend, and opening a message from a push.
 */
@RunWith(RobolectricTestRunner.class)
public class HetMsgMainActivityTest {
    /**
     * Started in setUp and shut down in tearDown, so every test gets its own port.
     */
    MockWebServer server = new MockWebServer();
    /** what the cloud was asked, as "path?query" without the common params */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** system messages the cloud holds, by id */
    final List<Integer> systemIds = Collections.synchronizedList(new ArrayList<>(List.of(11, 10)));

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Gives the application info an existing native library directory before AppDelegate.init
        // runs.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // The host is passed as "host:port" with no scheme.
        AppDelegate.setHostHttp(server.getHostName() + ":" + server.getPort());
        AppDelegate.init(app);
        AuthModel auth = new AuthModel();
        auth.setAccessToken("token-1");
        // The token has to be stored before an activity issues its first request.
        TokenManager.getInstance().setAuthModel(auth);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Called on the server's threads, which is why calls and systemIds are synchronized lists.
     * Unknown paths get {"code":0}. Icons point back at this server so image loads stay local.
     */
    MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String body = "{\"code\":0}";
        String icon = server.url("/icon.png").toString();
        switch (path) {
            case "/v1/app/cms/message/getMsgTypeList":
                body = "{\"code\":0,\"data\":[{\"messageType\":0,\"title\":\"System\",\"description\":\"Welcome\","
                        + "\"icon\":\"" + icon + "\",\"unreadCount\":2,\"createTime\":1765800000000},{\"messageType\":1,\"title\":\"Friends\","
                        + "\"description\":\"Ann\",\"icon\":\"" + icon + "\",\"unreadCount\":0,\"createTime\":1765800000000}]}";
                break;
            case "/v1/app/cms/message/getListByPage":
                StringBuilder list = new StringBuilder();
                // Type 0 lists the current systemIds. With [11, 10] this gives Notice 11 then
                // Notice 10, joined by commas. Any other type gets the single friend message 20,
                // whose businessParam is friend-7.
                if ("0".equals(url.queryParameter("messageType"))) {
                    // Iteration over a synchronized list still needs its lock while delete can run
                    // on another server thread.
                    synchronized (systemIds) {
                        for (int id : systemIds) {
                            list.append(list.length() == 0 ? "" : ",").append(message(id, "Notice " + id, 1, "http://127.0.0.1/n/" + id, 1));
                        }
                    }
                } else {
                    list.append(message(20, "Ann", 1, "friend-7", 1));
                }
                body = "{\"code\":0,\"data\":{\"list\":[" + list + "],\"page\":{\"hasNextPage\":false}}}";
                break;
            case "/v1/app/cms/message/delete":
                // Boxing the id makes remove drop the value 10 rather than the element at index
                // 10.
                systemIds.remove(Integer.valueOf(url.queryParameter("messageId")));
                break;
            case "/v1/app/cms/message/get":
                // Message 30 comes with readonly 0 and status 0 for the push-detail test.
                body = "{\"code\":0,\"data\":" + message(30, "Sale", 0, "http://127.0.0.1/sale", 0) + "}";
                break;
            default:
        }
        // Only message and friend calls are recorded, each as "path" or "path?key". Icons and
        // other requests stay out of calls.
        if (path.startsWith("/v1/app/cms/message/") || path.startsWith("/v1/friend/")) {
            String key = url.queryParameter("messageId") != null ? "messageId=" + url.queryParameter("messageId") : "";
            if (path.equals("/v1/friend/agree")) {
                // agree sends friendId in its form body instead of the query. The regex keeps only
                // that pair, so "a=1&friendId=friend-7" becomes "friendId=friend-7".
                key = request.getBody().readUtf8().replaceAll(".*(friendId=[^&]*).*", "$1");
            }
            calls.add(path + (key.isEmpty() ? "" : "?" + key));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Builds one message object. readonly and status are passed through as given, and createTime
     * is fixed.
     */
    String message(int id, String title, int readonly, String param, int status) {
        String icon = server.url("/icon.png").toString();
        return "{\"messageId\":" + id + ",\"title\":\"" + title + "\",\"description\":\"d\",\"icon\":\"" + icon + "\",\"readonly\":" + readonly
                + ",\"businessParam\":\"" + param + "\",\"status\":" + status + ",\"createTime\":1765800000000}";
    }

    /**
     * Waits about 10 s at most (1000 rounds of 10 ms). Each round idles the main looper so that
     * responses posted there reach the views. The condition is checked once more for the final
     * assert.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** the row of the list whose view `id` shows `text`, or null */
    static View row(RecyclerView list, int id, String text) {
        // Only the attached children are searched, so a row that has scrolled off screen counts as
        // absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // contentEquals compares with the CharSequence that getText returns, whatever its
            // type.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void messageCenterOpensATypeListWhereMessagesAreReadAndDeleted() throws Exception {
        HetMsgMainActivity main = Robolectric.buildActivity(HetMsgMainActivity.class).setup().get();
        RecyclerView types = main.findViewById(R.id.rv_message_main);
        await(() -> row(types, R.id.tv_title, "Friends") != null);
        // The "2" comes from the unreadCount of the System type.
        assertEquals("2", ((TextView) row(types, R.id.tv_title, "System").findViewById(R.id.tv_unread)).getText().toString());
        row(types, R.id.tv_title, "System").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HetMsgSysActivity.class.getName(), next.getComponent().getClassName());

        HetMsgSysActivity sys = Robolectric.buildActivity(HetMsgSysActivity.class, next).setup().get();
        RecyclerView messages = sys.findViewById(R.id.xRecyclerView);
        await(() -> row(messages, R.id.tv_title, "Notice 10") != null);
        row(messages, R.id.tv_title, "Notice 11").performClick();
        Intent page = shadowOf(sys).getNextStartedActivity();
        assertEquals(MsgWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The url extra is the businessParam of message 11.
        assertEquals("http://127.0.0.1/n/11", page.getStringExtra("url"));
        await(() -> calls.contains("/v1/app/cms/message/msgReaded?messageId=11"));

        // A long click opens a confirm dialog. Only after confirming does the activity send the
        // delete and drop the row.
        row(messages, R.id.tv_title, "Notice 10").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        await(() -> row(messages, R.id.tv_title, "Notice 10") == null);
        assertTrue(calls.contains("/v1/app/cms/message/delete?messageId=10"));
        // The delete handler removed 10, so systemIds holds only 11, and Notice 11 must still be
        // shown.
        assertEquals(List.of(11), systemIds);
        assertTrue(row(messages, R.id.tv_title, "Notice 11") != null);
    }

    @Test
    public void acceptingAFriendAgreesThenUpdatesTheMessage() throws Exception {
        HetMsgFriendActivity friends = Robolectric.buildActivity(HetMsgFriendActivity.class).setup().get();
        RecyclerView list = friends.findViewById(R.id.swipeMenuRecyclerView);
        // The friend row is found through its accept view, first by the label before acceptance
        // and then by the label after it.
        await(() -> row(list, R.id.tv_accept, "接受") != null);
        row(list, R.id.tv_accept, "接受").findViewById(R.id.tv_accept).performClick();

        await(() -> row(list, R.id.tv_accept, "已接受") != null);
        assertFalse(row(list, R.id.tv_accept, "已接受").findViewById(R.id.tv_accept).isEnabled());
        // The exact list also fixes the order: the list is fetched first, then agree with the
        // businessParam as friendId, then the message 20 update.
        assertEquals(List.of("/v1/app/cms/message/getListByPage", "/v1/friend/agree?friendId=friend-7",
                "/v1/app/cms/message/update?messageId=20"), calls);
    }

    @Test
    public void openMessageDetailOpensTheMessageAboveTheEntryScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HetMsgManager.getInstance().openMessageDetail(app, "30", HetMsgMainActivity.class);
        // Passing "30" makes the manager fetch message 30 and then start two activities.
        await(() -> calls.contains("/v1/app/cms/message/get?messageId=30"));
        // the entry screen first, the message page above it
        final List<Intent> started = new ArrayList<>();
        // Each poll pulls one started intent, and the wait ends when two have been collected,
        // whatever their order.
        await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                started.add(intent);
            }
            return started.size() == 2;
        });
        Intent page = started.get(0).getComponent().getClassName().equals(MsgWebViewActivity.class.getName()) ? started.get(0) : started.get(1);
        // XOR with 1 gives the other of the two indexes: 0 ^ 1 = 1 and 1 ^ 1 = 0.
        Intent entry = started.get(started.indexOf(page) ^ 1);
        assertEquals(HetMsgMainActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(MsgWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Sale", page.getStringExtra("title"));
        assertEquals("http://127.0.0.1/sale", page.getStringExtra("url"));
    }
}
