/*
 * Starts a DeviceController whose callbacks append event names to a list, then announces a
 * plugged-in headset that never answers. Each test advances the main looper's clock and compares
 * the list. By default a single "timeout" appears within 2100 ms. With the device model set to the
 * one string the test names, no event appears at first; after SkinDevice.plugIn, a further listen
 * yields exactly one "insert" and a connected controller. tearDown pulls the simulated device out
 * before releasing the controller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import skindevice.SkinDevice;

/**
 * A plugged-in jack that does not answer: the listen timeout, and the one retry an OPPO R9s gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Events are kept in arrival order, so the equality checks below also rule out extra or
     * duplicate events.
     */
    private final List<String> events = new ArrayList<>();
    private DeviceController controller;

    @Before
    public void setUp() {
        controller = DeviceController.getInstance(context);
        controller.connect(new Connector.ConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectFailed(Exception exception, int errCode) {
                // Neither test expects this entry; it would make the list comparisons fail.
                events.add("connect failed");
            }
        });
        controller.setStatusCallback(new DeviceController.StatusCallback() {
            @Override
            public void onData(byte[] bytes) {
                events.add("insert");
            }

            @Override
            public void onDisconnected() {
                events.add("extract");
            }

            @Override
            public void onError() {
                events.add("timeout");
            }
        });
        controller.start();
        // a plain headset: nothing on the jack answers
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    @After
    public void tearDown() {
        // Removes the simulated device before the controller is released.
        SkinDevice.pullOut(context);
        controller.release();
    }

    private void idleFor(long ms) {
        // Advances the looper's simulated clock by ms and runs every task that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listenTimeoutIsReportedAtOnce() {
        // 2100 ms of looper time is enough, in this test, for the listen to give up once.
        idleFor(2100);
        assertEquals(Collections.singletonList("timeout"), events);
        assertFalse(controller.isConnected());
    }

    @Test
    public void oppoR9sListensOnceMoreAfterATimeout() throws Exception {
        // Set before the clock advances, so the model is in place when the timeout is handled.
        ShadowBuild.setModel("OPPO R9s");
        idleFor(2100);
        assertTrue(events.isEmpty());

        SkinDevice.plugIn(context);
        idleFor(2100);
        // The insert may arrive only after real time passes, so the main looper is polled every 10
        // ms for up to 5 s of wall time.
        long end = System.currentTimeMillis() + 5000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one "insert" is expected, with no "timeout" left over from the first listen.
        assertEquals(Collections.singletonList("insert"), events);
        assertTrue(controller.isConnected());
    }
}
