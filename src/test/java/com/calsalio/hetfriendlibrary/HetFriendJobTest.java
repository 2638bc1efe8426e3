/*
 * Tests the friend list, add, user detail and device-share screens against a MockWebServer whose
 * dispatcher routes every request by path to answer(). answer() builds the friend list from the
 * mutable `friends`, so a delete shows up on the next load, and it records each write in `calls`
 * for the assertions. setUp points AppDelegate at the server and sets an access token before any
 * activity is built. The tests chain screens by taking the intent each activity started and
 * building the next activity from it. await pumps the main looper while replies arrive on other
 * threads.
 */
package com.calsalio.hetfriendlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.hetfriendlibrary.ui.friend.HetFriendAddActivity;
import com.calsalio.hetfriendlibrary.ui.friend.HetFriendListActivity;
import com.calsalio.hetfriendlibrary.ui.friend.HetUserDetailActivity;
import com.calsalio.hetfriendlibrary.ui.share.HetShareDeviceInviteActivity;
import com.calsalio.hetfriendlibrary.ui.share.HetShareDeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against a cloud on this machine (MockWebServer, reached through AppGlobalHost): the friend
 * list with delete, adding a friend found by account or inviting an unknown one, and sharing devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HetFriendJobTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and fresh
     * copies of `calls` and `friends`.
     */
    MockWebServer server = new MockWebServer();
    /** the writes the cloud was asked for, as "path key=value ..." */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The dispatcher runs on the server's thread while the test reads the lists, hence the
     * synchronized wrappers. The list starts with f1 and f2.
     */
    final List<String> friends = Collections.synchronizedList(new ArrayList<>(List.of("f1", "f2")));

    @Before
    public void setUp() throws Exception {
        // A dispatcher rather than queued responses lets the screens make requests in any order
        // and still get the answer for their path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // The host is given as host:port with no scheme, taken from the running server.
        AppDelegate.setHostHttp(server.getHostName() + ":" + server.getPort());
        AppDelegate.init(app);
        AuthModel auth = new AuthModel();
        // The token is set before any activity exists, so every request is made as a logged-in
        // user.
        auth.setAccessToken("token-1");
        TokenManager.getInstance().setAuthModel(auth);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        // The form body is parsed as the query of a dummy URL, so queryParameter decodes its
        // fields. For example, a body of friendId=f2 gives queryParameter("friendId") = "f2".
        // Reading the body consumes it.
        HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
        // Requests that set no data, the writes included, are answered {"code":0,"data":null}.
        String data = "null";
        switch (path) {
            case "/v1/friend/list":
                StringBuilder list = new StringBuilder();
                // A synchronizedList's iterator is not itself synchronized, so the loop holds the
                // list's lock.
                synchronized (friends) {
                    for (String id : friends) {
                        // The objects are joined with commas. f1 gets friendName Ann and
                        // authDeviceCount "1"; every other id gets Bob and "0", which decides
                        // whether a row's count view is shown.
                        list.append(list.length() == 0 ? "" : ",").append("{\"friendId\":\"").append(id)
                                .append("\",\"friendName\":\"").append(id.equals("f1") ? "Ann" : "Bob")
                                .append("\",\"avatar\":\"\",\"authDeviceCount\":\"").append(id.equals("f1") ? "1" : "0").append("\"}");
                    }
                }
                data = "[" + list + "]";
                break;
            case "/v1/friend/delete":
                // Removing the id makes the next list request leave that friend out.
                friends.remove(form.queryParameter("friendId"));
                calls.add(path + " friendId=" + form.queryParameter("friendId"));
                break;
            case "/v1/user/getUserByAccount":
                // Only this one account resolves, to user u9. Any other input gets a non-zero code
                // and no data.
                if ("cat@example.com".equals(form.queryParameter("account"))) {
                    data = "{\"userId\":\"u9\",\"userName\":\"Cat\",\"avatar\":\"\",\"sex\":\"2\",\"city\":\"Xi'an\"}";
                } else {
                    // This returns early, skipping the code-0 wrapper at the end.
                    return json("{\"code\":100021500,\"msg\":\"no such account\"}");
                }
                break;
            case "/v1/friend/add":
                calls.add(path + " friendId=" + form.queryParameter("friendId"));
                break;
            case "/v1/friend/invite":
                calls.add(path + " account=" + form.queryParameter("account"));
                break;
            case "/v1/device/auth/getAuthFriendDevice":
                // The devices already shared with a friend: only d1.
                data = "[{\"deviceId\":\"d1\",\"deviceName\":\"Lamp\",\"deviceIcon\":\"\"}]";
                break;
            case "/v1/device/auth/getNotAuthFriendDevice":
                // The devices not yet shared with a friend, d2 and d3, are the invite screen's
                // candidates.
                data = "[{\"deviceId\":\"d2\",\"deviceName\":\"Fan\",\"deviceIcon\":\"\"},"
                        + "{\"deviceId\":\"d3\",\"deviceName\":\"Oven\",\"deviceIcon\":\"\"}]";
                break;
            case "/v1/device/auth/multiInvite":
                // deviceIds is recorded as the client sent it, e.g. "d2,d3" for two checked rows.
                calls.add(path + " deviceIds=" + form.queryParameter("deviceIds") + " account=" + form.queryParameter("account"));
                break;
            default:
        }
        return json("{\"code\":0,\"data\":" + data + "}");
    }

    static MockResponse json(String body) {
        // The content type is set so the client treats the body as JSON.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // This loop runs at most 1000 rounds. Each round runs the tasks queued on the main looper,
        // then sleeps 10 ms so that replies on other threads can post their callbacks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** the row of the list whose view `id` shows `text`, or null */
    static View row(RecyclerView list, int id, String text) {
        // getChildCount covers only the rows currently attached, so this returns null both before
        // the adapter fills and for rows that are not laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // contentEquals compares by characters, so a styled CharSequence still matches plain
            // text.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String toastText() {
        // The latest toast uses a custom view, and its message is read from that view's
        // toast_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.calsalio.ui.sdk.R.id.toast_text)).getText().toString();
    }

    static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity in turn.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void clickTopBarIcon(Activity activity) {
        activity.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_image).performClick();
    }

    @Test
    public void friendsAreListedDeletedAddedAndGivenDevices() throws Exception {
        // setup() brings the activity to resumed, and from there it requests the friend list.
        HetFriendListActivity list = Robolectric.buildActivity(HetFriendListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipeMenuRecyclerView);
        // The wait is for the Bob row because both rows come from the same list reply.
        await(() -> row(rows, R.id.tv_title, "Bob") != null);
        // The Ann row (f1) shows its count because its authDeviceCount is "1", while the Bob row's
        // "0" hides it.
        assertEquals(View.VISIBLE, row(rows, R.id.tv_title, "Ann").findViewById(R.id.tv_auth_device_count).getVisibility());
        assertEquals(View.GONE, row(rows, R.id.tv_title, "Bob").findViewById(R.id.tv_auth_device_count).getVisibility());

        // delete Bob through the swipe menu and the confirm dialog
        row(rows, R.id.tv_title, "Bob").findViewById(R.id.btDelete).performClick();
        // Confirming the dialog is what sends the delete request, and `calls` must then hold
        // exactly that one write.
        ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        await(() -> row(rows, R.id.tv_title, "Bob") == null);
        assertEquals(List.of("/v1/friend/delete friendId=f2"), calls);

        // add Cat, found by her account
        clickTopBarIcon(list);
        // The add screen is built from the intent the list's top-bar icon started.
        HetFriendAddActivity add = Robolectric.buildActivity(HetFriendAddActivity.class, next(list, HetFriendAddActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.edt_add_friend)).setText("cat@example.com");
        add.findViewById(R.id.btn_add_friend_search).performClick();
        // The search is asynchronous. peek leaves the intent in place so that next() can still
        // take it and check its class.
        await(() -> shadowOf(add).peekNextStartedActivity() != null);
        HetUserDetailActivity detail = Robolectric.buildActivity(HetUserDetailActivity.class, next(add, HetUserDetailActivity.class)).setup().get();
        assertEquals("Cat", ((TextView) detail.findViewById(R.id.friend_detail_nickname)).getText().toString());
        detail.findViewById(R.id.friend_detail_add).performClick();
        // The detail screen finishes only after the add request has been made, and it then starts
        // the friend list.
        await(detail::isFinishing);
        assertTrue(calls.contains("/v1/friend/add friendId=u9"));
        next(detail, HetFriendListActivity.class);

        // share two more devices with Ann
        row(rows, R.id.tv_title, "Ann").performClick();
        // Tapping the f1 row opens the share list with the friend's id in the HetFriendId extra.
        Intent shareIntent = next(list, HetShareDeviceListActivity.class);
        assertEquals("f1", shareIntent.getStringExtra("HetFriendId"));
        HetShareDeviceListActivity shared = Robolectric.buildActivity(HetShareDeviceListActivity.class, shareIntent).setup().get();
        RecyclerView devices = shared.findViewById(R.id.rv_share_device_main);
        // The Lamp row comes from getAuthFriendDevice.
        await(() -> row(devices, R.id.tv_title, "Lamp") != null);
        clickTopBarIcon(shared);
        HetShareDeviceInviteActivity invite = Robolectric.buildActivity(HetShareDeviceInviteActivity.class,
                next(shared, HetShareDeviceInviteActivity.class)).setup().get();
        RecyclerView candidates = invite.findViewById(R.id.rv_device_invite);
        // The candidates come from getNotAuthFriendDevice, and the wait is for the Oven row.
        await(() -> row(candidates, R.id.tv_title, "Oven") != null);
        ((CheckBox) row(candidates, R.id.tv_title, "Fan").findViewById(R.id.checkbox_device)).setChecked(true);
        ((CheckBox) row(candidates, R.id.tv_title, "Oven").findViewById(R.id.checkbox_device)).setChecked(true);
        // The invite joins the checked ids with commas and sends the friend's id as the account.
        invite.findViewById(R.id.btn_device_invite).performClick();
        await(invite::isFinishing);
        assertTrue(calls.contains("/v1/device/auth/multiInvite deviceIds=d2,d3 account=f1"));
    }

    @Test
    public void searchChecksTheAccountAndOffersAnInviteWhenNoUserHasIt() throws Exception {
        // Built without an intent, so the add screen starts with an empty field.
        HetFriendAddActivity add = Robolectric.buildActivity(HetFriendAddActivity.class).setup().get();
        EditText field = add.findViewById(R.id.edt_add_friend);
        View search = add.findViewById(R.id.btn_add_friend_search);
        // With an empty field, only a toast appears.
        search.performClick();
        assertEquals(add.getString(R.string.common_friend_please_enter_info), toastText());
        field.setText("not an account");
        search.performClick();
        // Text that is not an account is refused with a toast, and nothing is started.
        assertEquals(add.getString(R.string.common_friend_enter_error_info), toastText());
        assertNull(shadowOf(add).peekNextStartedActivity());

        // The phone number passes the screen's own check, but the server does not know it, so the
        // detail screen is started with the typed text in its userName extra.
        field.setText("13800138000");
        search.performClick();
        await(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent intent = next(add, HetUserDetailActivity.class);
        assertEquals("13800138000", intent.getStringExtra("userName"));
        HetUserDetailActivity detail = Robolectric.buildActivity(HetUserDetailActivity.class, intent).setup().get();
        Button addButton = detail.findViewById(R.id.friend_detail_add);
        // For an account with no user behind it, the detail button reads as an invite, and
        // clicking it sends /v1/friend/invite.
        assertEquals(detail.getString(R.string.common_friend_user_invite), addButton.getText().toString());
        addButton.performClick();
        await(detail::isFinishing);
        // The lookup is a read and is not recorded, so the invite is the only entry in `calls`.
        assertEquals(List.of("/v1/friend/invite account=13800138000"), calls);
    }
}
