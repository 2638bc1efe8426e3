/*
 * Drives the feedback screens under Robolectric against a MockWebServer whose dispatcher hands
 * each request to answer(). answer() serves the feedback list, its pictures and the replies from
 * in-memory lists, and records each write in calls as a short line that the tests compare. The
 * Album provider, registered under the media authority, lists the album's files and hands out
 * content uris for the files the app asks it to scan, so the picker and the camera flow run on
 * this machine. Each test builds the activities by hand: the intent one screen started is taken
 * with Screens.next and used to build the next screen. Asynchronous loads are waited out with
 * Screens.await.
 */
package com.calsalio.hetsettingsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.ui.activity.feedback.BelongToActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedbackAddActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedbackDetailActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.PhotoPickerActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.PhotoPreviewActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.calsalio.hetsettingsdk.Screens.await;
import static com.calsalio.hetsettingsdk.Screens.next;
import static com.calsalio.hetsettingsdk.Screens.row;
import static com.calsalio.hetsettingsdk.Screens.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against a cloud on this machine (MockWebServer): the feedback list with delete, a feedback's
 * replies with a new reply, and a new feedback with contact, a device and a picture from the album,
 * or with a photo taken with the camera; then the rules they rest on: the add form's checks and a
 * failed picture upload, an empty record list, and the picture picker's limit and the preview's delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackJobTest {
    /**
     * A new server for each test, started in setUp, handed to Screens.startApp and shut down in
     * tearDown.
     */
    MockWebServer server = new MockWebServer();
    /** the writes the cloud was asked for, as "path key=value ..." */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The records the list endpoint serves, in this order. The del endpoint removes from this
     * list, so a deleted row stays gone on the next load. Feedback 7 has a user and no product;
     * feedback 8 has a product named Lamp.
     */
    final List<String> feedbacks = Collections.synchronizedList(new ArrayList<>(List.of(
            "{\"feedbackId\":7,\"feedbackType\":1,\"content\":\"App is slow\",\"feedbackTime\":1765800000000,\"user\":{\"userId\":\"u1\",\"userName\":\"Me\"}}",
            "{\"feedbackId\":8,\"feedbackType\":2,\"content\":\"Lamp is off\",\"feedbackTime\":1765800000000,\"product\":{\"productName\":\"Lamp\"}}")));
    /** how often the cloud was asked for the feedback list */
    final AtomicInteger listRequests = new AtomicInteger();
    /** set when the cloud refuses pictures */
    volatile boolean uploadsFail;
    /** replies to feedback 7, oldest first */
    final List<String> replies = Collections.synchronizedList(new ArrayList<>(List.of(
            "{\"replyId\":1,\"replyContent\":\"Fixed in 2.1\",\"replyTime\":1765800060000,\"replyUser\":{\"userId\":\"s1\",\"userName\":\"Service\"}}")));

    @Before
    public void setUp() throws Exception {
        // Each request is answered on the server's own thread, which is why the shared lists are
        // synchronized and uploadsFail is volatile.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        Screens.startApp(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds every answer as {"code":0,"data":...}. data stays the JSON null for endpoints that
     * only need to succeed and for any unknown path. Only a refused upload answers otherwise, with
     * status 500.
     */
    MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String body = request.getBody().readUtf8();
        // Reads a form-encoded body as the query of a made-up url, so HttpUrl decodes its fields:
        // for the body feedbackId=8, form.queryParameter("feedbackId") gives "8". The upload case
        // reads the raw body instead.
        HttpUrl form = HttpUrl.get("http://form/?" + body);
        String data = "null";
        switch (url.encodedPath()) {
            case "/v1/app/cms/feedback/getList":
                listRequests.incrementAndGet();
                // The pager reports no next page.
                data = "{\"list\":[" + String.join(",", feedbacks) + "],\"pager\":{\"hasNextPage\":false}}";
                break;
            case "/v1/app/cms/feedback/del":
                // The trailing comma in the match keeps id 8 from also matching a longer id such
                // as 80.
                feedbacks.removeIf(f -> f.contains("\"feedbackId\":" + form.queryParameter("feedbackId") + ","));
                calls.add("del feedbackId=" + form.queryParameter("feedbackId"));
                break;
            case "/v1/app/cms/feedback/getPictures":
                data = "{\"pictureList\":[{\"id\":\"p1\",\"picUrl\":\"http://127.0.0.1/p1.jpg\"}]}";
                break;
            case "/v1/app/cms/feedback/replylist":
                // replies is kept oldest first, but the cloud answers newest first. A reversed
                // copy is sent, and the stored order is left alone for the next reply.
                List<String> newestFirst = new ArrayList<>(replies);
                Collections.reverse(newestFirst);
                data = "{\"list\":[" + String.join(",", newestFirst) + "],\"pager\":{\"hasNextPage\":false}}";
                break;
            case "/v1/app/cms/feedback/reply":
                // The new id is one past the current count, so a reply after the single seeded one
                // gets id 2. The content is inserted as given.
                replies.add("{\"replyId\":" + (replies.size() + 1) + ",\"replyContent\":\"" + form.queryParameter("replyContent")
                        + "\",\"replyTime\":1765800120000,\"replyUser\":{\"userId\":\"u1\",\"userName\":\"Me\"}}");
                calls.add("reply feedbackId=" + form.queryParameter("feedbackId") + " replyContent=" + form.queryParameter("replyContent"));
                break;
            case "/v1/app/cms/feedback/uploadPicture":
                // A refused upload is recorded and answered with status 500 before any picture id
                // is made.
                if (uploadsFail) {
                    calls.add("upload refused");
                    return new MockResponse().setResponseCode(500);
                }
                // A multipart part that holds a file carries filename=" in its headers, so this
                // tells a real file from an empty upload.
                calls.add("upload " + (body.contains("filename=\"") ? "file" : "nothing"));
                // The id is taken after the call is recorded. In the first test, calls already
                // holds the delete, so the upload gets pic-2. In the camera test the upload is the
                // first call and gets pic-1.
                data = "{\"pictureList\":[{\"id\":\"pic-" + calls.size() + "\"}]}";
                break;
            case "/v1/app/cms/feedback/addFeedback":
                // A missing field comes out as null, as in productId=null for a feedback without a
                // device.
                calls.add("add contact=" + form.queryParameter("contact") + " content=" + form.queryParameter("content")
                        + " feedbackType=" + form.queryParameter("feedbackType") + " productId=" + form.queryParameter("productId")
                        + " pictureIds=" + form.queryParameter("pictureIds"));
                break;
            default:
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"code\":0,\"data\":" + data + "}");
    }

    /** stands in for the phone's media store: the pictures in the album */
    public static class Album extends ContentProvider {
        /**
         * The file paths that query returns, one row each. These maps and lists are static, so the
         * tests clear them before use.
         */
        static final List<String> paths = new ArrayList<>();
        /** the files it was asked to scan, by the content uri it gave each */
        static final Map<Uri, String> scanned = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with the same single _data column of file paths, whatever the
            // uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Uris are numbered from 1 in the order the files come in: the first file after
            // Album.scanned.clear() gets .../images/media/1.
            Uri uri = Uri.parse("content://media/external/images/media/" + (scanned.size() + 1));
            scanned.put(uri, arg);
            Bundle out = new Bundle();
            // The new uri goes back to the caller under EXTRA_STREAM in the result bundle.
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes an 8x8 PNG into the app's cache directory and returns its absolute path, so the album
     * and the upload work on a real image file. Using a name again overwrites the earlier file.
     */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * One device: product 15, named Lamp. The 15 comes back as productId in the add call.
     */
    static ArrayList<DeviceBean> devices() {
        return new ArrayList<>(List.of(new Gson().fromJson("{\"productId\":15,\"productName\":\"Lamp\"}", DeviceBean.class)));
    }

    /**
     * Clicks the top bar's right-hand text. On the list it opens the add screen, on the add screen
     * it sends, on the picker it confirms the choice, and on the preview it deletes.
     */
    static void clickTopBarText(Activity activity) {
        activity.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void feedbackIsListedDeletedRepliedToAndAdded() throws Exception {
        // A plain host activity only starts the list. next() returns the intent it started, so the
        // list is built with the device list that intent carries.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedBackActivity.start(host, devices());
        FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class, next(host, FeedBackActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.feedback_list);
        // The list loads asynchronously, so the test waits for the device feedback's row before
        // reading it.
        await(() -> row(rows, R.id.question, "Lamp is off") != null);
        // A device feedback shows its product's name.
        assertEquals("Lamp", ((TextView) row(rows, R.id.question, "Lamp is off").findViewById(R.id.name)).getText().toString());
        row(rows, R.id.question, "Lamp is off").findViewById(R.id.btDelete).performClick();
        await(() -> row(rows, R.id.question, "Lamp is off") == null);
        // Nothing but the delete has been asked of the cloud so far.
        assertEquals(List.of("del feedbackId=8"), calls);

        // a new feedback about a device, with a picture from the album
        clickTopBarText(list);
        FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class, next(list, FeedbackAddActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.suggestion_et)).setText("It does not turn on");
        ((EditText) add.findViewById(R.id.suggestion_contact)).setText("13812345678");
        // In the type dialog, type1 is the choice that is sent as feedbackType=2 below: a question
        // that needs its device.
        add.findViewById(R.id.questionType).performClick();
        View types = ShadowDialog.getLatestDialog().findViewById(R.id.rg_type);
        types.findViewById(R.id.type1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Picking a device goes through BelongToActivity for a result. Robolectric does not pass
        // results between separately built activities, so the result intent is fed back to the add
        // screen by hand.
        add.findViewById(R.id.belongDevice).performClick();
        ShadowActivity.IntentForResult pickDevice = shadowOf(add).getNextStartedActivityForResult();
        BelongToActivity belong = Robolectric.buildActivity(BelongToActivity.class, pickDevice.intent).setup().get();
        RecyclerView deviceRows = belong.findViewById(R.id.device_list);
        row(deviceRows, R.id.device_name, "Lamp").performClick();
        shadowOf(add).receiveResult(pickDevice.intent, Activity.RESULT_OK, shadowOf(belong).getResultIntent());
        assertEquals("Lamp", ((TextView) add.findViewById(R.id.tv_device_name)).getText().toString());

        Album.paths.clear();
        Album.paths.add(picture("album-1.png"));
        // Registers Album under the media authority, so the picker's album lists Album.paths.
        Robolectric.setupContentProvider(Album.class, "media");
        // Clears the static instance field of RxPermissions before the permission request, so no
        // instance left from an earlier screen or test is used.
        Field permissions = RxPermissions.class.getDeclaredField("instance");
        permissions.setAccessible(true);
        permissions.set(null, null);
        // Granted up front, so the album opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView pictures = add.findViewById(R.id.gv_feedback_picture);
        // While no picture is chosen, position 0 of the picture grid is the add-picture cell.
        // Building its view and clicking it opens the choice sheet.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.feedback_picture).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.common_dialog_sheet_content);
        // The sheet's second entry is the album. Its first entry is the camera, which the camera
        // test uses.
        sheet.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        GridView album = picker.findViewById(R.id.gv_picker_images);
        // Waits for the album to load its one file from Album.
        await(() -> album.getAdapter().getCount() == 1);
        album.performItemClick(null, 0, 0);
        clickTopBarText(picker);
        // The picker's result goes back to the add screen by hand. The grid then holds the chosen
        // picture plus the add-picture cell, two in all.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, pictures.getAdapter().getCount());

        clickTopBarText(add);
        await(add::isFinishing);
        // Index 0 is the earlier delete. subList(1, 3) therefore holds the upload and then the
        // feedback, which carries the upload's id pic-2.
        assertEquals(List.of("upload file", "add contact=13812345678 content=It does not turn on feedbackType=2 productId=15 pictureIds=pic-2"),
                calls.subList(1, 3));
        // Sending starts the feedback list again, and next() takes that intent from the add
        // screen.
        next(add, FeedBackActivity.class);

        // the thread of a feedback: the feedback itself with its picture, then the replies; a reply is added
        row(rows, R.id.question, "App is slow").performClick();
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class,
                next(list, FeedbackDetailActivity.class)).setup().get();
        RecyclerView thread = detail.findViewById(R.id.feedback_detail_list);
        // The thread loads the seeded reply asynchronously.
        await(() -> row(thread, R.id.tv_desc, "Fixed in 2.1") != null);
        // The feedback's own row shows its picture grid, because getPictures answers with one
        // picture.
        assertEquals(View.VISIBLE, row(thread, R.id.tv_desc, "App is slow").findViewById(R.id.gv_feedback_picture).getVisibility());
        ((EditText) detail.findViewById(R.id.et_content)).setText("Thanks");
        detail.findViewById(R.id.tv_send).performClick();
        await(() -> row(thread, R.id.tv_desc, "Thanks") != null);
        assertTrue(calls.contains("reply feedbackId=7 replyContent=Thanks"));

    }

    @Test
    public void aDeviceFeedbackWhoseDeviceIsGoneShowsItsThread() throws Exception {
        // Feedback 9 is of type 2, a device feedback, but it carries no product.
        FeedbackBean feedback = new Gson().fromJson("{\"feedbackId\":9,\"feedbackType\":2,\"content\":\"Hum\","
                + "\"feedbackTime\":1765800000000,\"user\":{\"userId\":\"u1\",\"userName\":\"Me\"}}", FeedbackBean.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class).putExtra("feedbackBean", feedback);
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        RecyclerView thread = detail.findViewById(R.id.feedback_detail_list);
        // The server answers replylist the same way for any feedback, so the seeded reply shows
        // here too.
        await(() -> row(thread, R.id.tv_desc, "Fixed in 2.1") != null);
        // Without a product, the name slot shows the generic hardware-device text.
        assertEquals(detail.getString(R.string.common_setting_hardware_device),
                ((TextView) row(thread, R.id.tv_desc, "Hum").findViewById(R.id.tv_name)).getText().toString());
    }

    /** A closed feedback list does not ask the cloud for the list again when a reply is sent. */
    @Test
    public void aClosedListIsNotReloadedByAReply() throws Exception {
        // The list loads once, which is the single list request counted, and is then taken through
        // pause, stop and destroy.
        ActivityController<FeedBackActivity> list = Robolectric.buildActivity(FeedBackActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.feedback_list);
        await(() -> row(rows, R.id.question, "App is slow") != null);
        list.pause().stop().destroy();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                .putExtra("feedbackBean", new Gson().fromJson(feedbacks.get(0), FeedbackBean.class));
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        RecyclerView thread = detail.findViewById(R.id.feedback_detail_list);
        ((EditText) detail.findViewById(R.id.et_content)).setText("Thanks");
        detail.findViewById(R.id.tv_send).performClick();
        await(() -> row(thread, R.id.tv_desc, "Thanks") != null);
        // About half a second of idling the main looper, so that a list reload set off by the
        // reply would have reached the server by now.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count is still only the first load.
        assertEquals(1, listRequests.get());
    }

    @Test
    public void addFormIsCheckedAndAFailedUploadSendsNoFeedback() throws Exception {
        FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class).setup().get();
        EditText content = add.findViewById(R.id.suggestion_et);
        EditText contact = add.findViewById(R.id.suggestion_contact);
        // Empty content is refused first.
        add.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
        assertEquals(add.getString(R.string.suggestion_question_input), toastText());
        content.setText("Noisy fan");
        // A five-digit contact fails the check; the email address set below passes it.
        contact.setText("12345");
        add.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
        assertEquals(add.getString(R.string.common_account_format_wrong), toastText());
        // a hardware question needs its device
        contact.setText("me@example.com");
        add.findViewById(R.id.questionType).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.type1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // type1 without a device is refused, and nothing has reached the cloud.
        add.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
        assertEquals(add.getString(R.string.common_setting_please_choose), toastText());
        assertTrue(calls.isEmpty());

        // back to a suggestion, with a picture the cloud refuses: the feedback is not sent
        add.findViewById(R.id.questionType).performClick();
        // type0 switches back to a suggestion, which needs no device.
        ShadowDialog.getLatestDialog().findViewById(R.id.type0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        uploadsFail = true;
        // The picker is not run. Its result, a select_result list that holds one file, is handed
        // to the add screen as if the picker had returned.
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(picture("fan.png"))));
        Intent pick = new Intent(add, PhotoPickerActivity.class);
        add.startActivityForResult(pick, 30);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
        add.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
        // Waits for the upload-failed toast, since the upload is answered on another thread.
        await(() -> add.getString(R.string.common_setting_picture_upload_fail).equals(toastText()));
        // Only the refused upload was asked for; no addFeedback followed it.
        assertEquals(List.of("upload refused"), calls);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSentWithTheFeedback() throws Exception {
        FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.suggestion_et)).setText("Noisy fan");
        // the phone has a camera app, and the user lets the app use it
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers the camera with Robolectric's package manager for ACTION_IMAGE_CAPTURE, so the
        // capture intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Field permissions = RxPermissions.class.getDeclaredField("instance");
        permissions.setAccessible(true);
        permissions.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so the photo's uri is numbered from 1 and looked up in a fresh map.
        Album.scanned.clear();
        Robolectric.setupContentProvider(Album.class, "media");

        GridView pictures = add.findViewById(R.id.gv_feedback_picture);
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.feedback_picture).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.common_dialog_sheet_content)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera writes its photo where it was asked to
        try (FileOutputStream out = new FileOutputStream(Album.scanned.get((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns an empty intent, so the photo is read from its file. The grid then
        // holds the photo plus the add-picture cell.
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, pictures.getAdapter().getCount());

        clickTopBarText(add);
        await(add::isFinishing);
        // No contact gives an empty contact, no chosen type gives feedbackType 1, and no device
        // gives productId null. The upload is the first call, so its id is pic-1.
        assertEquals(List.of("upload file", "add contact= content=Noisy fan feedbackType=1 productId=null pictureIds=pic-1"), calls);
    }

    @Test
    public void anEmptyRecordListOpensTheAddScreenInstead() throws Exception {
        // With no records, the list closes itself and opens the add screen; next() checks that
        // start.
        feedbacks.clear();
        FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        await(list::isFinishing);
        next(list, FeedbackAddActivity.class);
    }

    @Test
    public void pickerKeepsToItsLimitAndPreviewReturnsWhatIsLeft() throws Exception {
        String first = picture("a.png");
        String second = picture("b.png");
        Album.paths.clear();
        Album.paths.addAll(List.of(first, second));
        Robolectric.setupContentProvider(Album.class, "media");
        // The limit is one, with first already chosen. The add-picture tag is passed in
        // default_result along with the picture.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
                .putExtra("select_count_mode", 1).putExtra("max_select_count", 1)
                .putStringArrayListExtra("default_result", new ArrayList<>(List.of(first, FeedbackAddActivity.ADD_PICTURE_TAG)));
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, start).setup().get();
        GridView album = picker.findViewById(R.id.gv_picker_images);
        // Both album files appear.
        await(() -> album.getAdapter().getCount() == 2);
        // Choosing second while first is chosen goes past the limit of one and is refused with a
        // toast.
        album.performItemClick(null, 1, 1);
        assertEquals(picker.getString(R.string.common_setting_max_picture, 1), toastText());
        // Unchoosing first frees the slot, so second can then be chosen.
        album.performItemClick(null, 0, 0);
        album.performItemClick(null, 1, 1);
        picker.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
        // Only second is returned, and the add-picture tag is not among the results.
        assertEquals(List.of(second), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));

        // The preview opens on item 1, the second picture.
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putStringArrayListExtra("extra_photos", new ArrayList<>(List.of(first, second, FeedbackAddActivity.ADD_PICTURE_TAG)))
                .putExtra("extra_current_item", 1);
        PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        // The top bar's right-hand text deletes the picture shown.
        viewer.findViewById(com.calsalio.ui.sdk.R.id.ui_top_bar_right_text).performClick();
        viewer.finish();
        // After finish(), the result holds first alone: the deleted second and the add-picture tag
        // are both left out.
        assertEquals(List.of(first), shadowOf(viewer).getResultIntent().getStringArrayListExtra("preview_result"));
    }
}
