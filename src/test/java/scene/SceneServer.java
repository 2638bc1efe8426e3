/*
 * Runs a MockWebServer for the scene tests and returns canned JSON for each request. The
 * dispatcher strips the query from the path and merges query pairs with form-encoded body pairs
 * into one map. It then appends the path and the map to the shared lists and answers with the JSON
 * registered in answers, or a code-zero body. start must run before the app sends anything: it
 * binds the port, points the app's host at it, clears the cached API instance and installs tokens.
 * The static helpers idle Robolectric's main looper and lay out views, so tests can wait for async
 * results and find list rows by their text.
 */
package scene;

import android.os.Looper;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import scene.api.SceneApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * The scene cloud for tests: a MockWebServer on 127.0.0.1 that answers each path with the JSON
 * set for it ({"code":0} otherwise) and records every request's path and parameters.
 */
public class SceneServer {

    public final MockWebServer server = new MockWebServer();
    /**
     * Keyed by path without its query, because lookup happens after the query is stripped. A key
     * containing '?' therefore never matches. Entries are read on each request, so a test may add
     * or replace them after start.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Paired with params by index: last assumes that entry i here and entry i there came from the
     * same request.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> params = new CopyOnWriteArrayList<>();

    public SceneServer start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes the query string, so it is split off below.
                String path = request.getPath();
                int q = path.indexOf('?');
                Map<String, String> p = new HashMap<>();
                // For "/a?x=1&y=2", query becomes "x=1&y=2" and path becomes "/a". Without '?',
                // query is empty.
                String query = q >= 0 ? path.substring(q + 1) : "";
                path = q >= 0 ? path.substring(0, q) : path;
                // readUtf8 consumes the body. A request without a body yields "".
                String body = request.getBody().readUtf8();
                String contentType = request.getHeader("Content-Type");
                // Only a form-encoded body is parsed as pairs; JSON and multipart bodies are not.
                // startsWith also accepts a "; charset=..." suffix.
                String form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded") ? body : "";
                // Joining with "&" leaves empty parts when either side is empty; those are dropped
                // by the e > 0 test. Form pairs come after query pairs, so a form value replaces a
                // query value with the same key.
                for (String part : (query + "&" + form).split("&")) {
                    int e = part.indexOf('=');
                    // Skips parts without '=' (such as "flag") and parts with an empty key (such
                    // as "=1").
                    if (e > 0) {
                        try {
                            // A pair that fails to decode is dropped alone; the other pairs are
                            // still recorded.
                            p.put(URLDecoder.decode(part.substring(0, e), "UTF-8"), URLDecoder.decode(part.substring(e + 1), "UTF-8"));
                        } catch (Exception ignored) {
                        }
                    }
                }
                // A multipart body is stored raw under the key "multipart", replacing any parsed
                // pair with that name.
                if (contentType != null && contentType.startsWith("multipart/")) {
                    p.put("multipart", body);
                }
                // Recorded before the response is built, so a test that waits on last(path) sees
                // the request as soon as it is dispatched.
                paths.add(path);
                params.add(p);
                String answer = answers.get(path);
                // Both canned and default answers are labelled application/json.
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody(answer != null ? answer : "{\"code\":0}");
            }
        });
        // Binds the port; getHostName and getPort are only usable after this.
        server.start();
        AppGlobalHost.setHost("http://" + server.getHostName() + ":" + server.getPort());
        // SceneApi keeps the Retrofit service of its first use: build it again for this host
        java.lang.reflect.Field instance = SceneApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Puts a fixed access and refresh token into the TokenManager singleton before the test
        // opens any screen.
        AuthModel auth = new AuthModel();
        auth.setAccessToken("token");
        auth.setRefreshToken("refresh");
        TokenManager.getInstance().setAuthModel(auth);
        // Returns this, so tests can write new SceneServer().start().
        return this;
    }

    /** The parameters of the last request to path, or null. */
    public Map<String, String> last(String path) {
        // Scans backwards so the most recent request to the path wins. The returned map is the one
        // recorded, not a copy.
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).equals(path)) {
                return params.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until condition holds (requests run on Rx's io threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 300 rounds with a 10 ms sleep each give the condition at least 3 s of wall time before
        // failing.
        for (int i = 0; i < 300; i++) {
            // Runs main-looper work queued so far, such as results handed back from background
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // An exception thrown by the condition ends the wait at once and propagates.
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Lays the list out whole (it may be taller than the test screen), then finds the row. */
    public static android.view.View row(android.view.View list, String text) {
        // An exact 1080 by 8000 size lets the RecyclerView bind rows beyond a normal screen
        // height. Rows that would lie below 8000 px still stay unbound.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return findRow(list, text);
    }

    /** The item view (a RecyclerView's direct child) that holds a TextView showing text, or null. */
    public static android.view.View findRow(android.view.View root, String text) {
        // Returns the first exact match in a depth-first, parent-before-children search.
        android.view.View tv = findText(root, text);
        // Climbs until the parent is a RecyclerView. Text outside any RecyclerView climbs past the
        // root, whose parent is not a View, and yields null.
        while (tv != null && !(tv.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            tv = tv.getParent() instanceof android.view.View ? (android.view.View) tv.getParent() : null;
        }
        return tv;
    }

    public static android.view.View findText(android.view.View v, String text) {
        // An exact, case-sensitive comparison of the displayed text.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void shutdown() throws Exception {
        // Called from each test's @After, so every test uses a fresh server and port.
        server.shutdown();
    }
}
