package com.calsalio.device;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.AppDelegate;

import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up for the device and h5 tests: the cloud on MockWebServer (127.0.0.1), answering by path
 * with {code:0,data}, the app's network started with AppGlobalHost pointed at it.
 */
public final class DeviceCloud {
    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public static DeviceCloud start() throws Exception {
        final DeviceCloud cloud = new DeviceCloud();
        cloud.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                cloud.requests.add(request);
                MockResponse answer = cloud.answers.get(request.getPath().split("\\?")[0]);
                return answer == null ? new MockResponse().setResponseCode(404) : answer;
            }
        });
        cloud.server.start(InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.setHostHttp("127.0.0.1:" + cloud.server.getPort());
        AppDelegate.init(app);
        return cloud;
    }

    /** Answers path (under /v1) with {"code":code,"data":data}. */
    public DeviceCloud answer(String path, int code, String data) {
        answers.put("/v1" + path, new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"code\":" + code + ",\"msg\":\"m" + code + "\",\"data\":" + data + "}"));
        return this;
    }

    public DeviceCloud answer(String path, String data) {
        return answer(path, 0, data);
    }

    /** Answers a raw path with bytes (a file download). */
    public DeviceCloud file(String path, byte[] body) {
        answers.put(path, new MockResponse().setBody(new okio.Buffer().write(body)));
        return this;
    }

    /** The last request sent to path (under /v1), or null. */
    public RecordedRequest last(String path) {
        RecordedRequest found = null;
        for (RecordedRequest r : requests) {
            if (r.getPath().split("\\?")[0].equals("/v1" + path)) {
                found = r;
            }
        }
        return found;
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (answers come from io threads), 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
