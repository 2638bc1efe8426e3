/*
 * Walks the skin device through a whole session on the audio link: connect, insertion seen by
 * AudioStatusProxy, bind, a measurement through AudioSkinProxy, and removal. Each listener adds a
 * string to events, and the final assert fixes both which callbacks fired and their order, so any
 * error, timeout or failure callback makes the test fail. Each wait checks a condition while
 * idling the main looper. tearDown unplugs the device, sets the battery back to 3 and disconnects,
 * so the next test starts from that state.
 */
package com.calsalio.audio.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calsalio.audio.AudioLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import skindevice.SkinDevice;

/**
 * The skin device on the audio jack, from connect to a reading.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSkinTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private boolean lowBattery;

    @After
    public void tearDown() {
        SkinDevice.pullOut(context);
        SkinDevice.setBattery(3);
        AudioSkin.disconnect();
    }

    /**
     * Checks every 10 ms for up to 5 s and idles the main looper between checks so posted
     * callbacks run; it throws rather than returning, so a stalled step fails at that step.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The condition holds once the named event has been recorded, wherever it sits in the list.
     */
    private Callable<Boolean> seen(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    @Test
    public void connectInsertBindMeasureExtract() throws Exception {
        AudioSkin.connect(new AudioConnectListener() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onConnectFailed(Exception e, int error) {
                events.add("connect failed " + error);
            }
        });
        AudioStatusProxy status = new AudioStatusProxy(context, new AudioStatusListener() {
            @Override
            public void onDataAvailable() {
                events.add("insert");
            }

            @Override
            public void onDisconnected() {
                events.add("extract");
            }

            @Override
            public void onStatusError() {
                events.add("timeout");
            }
        });
        status.start();
        SkinDevice.plugIn(context);
        await(seen("insert"));

        AudioSkin.bind(new AudioBindCallback() {
            @Override
            public void onSuccess(String id) {
                events.add("bound " + id);
            }

            @Override
            public void onFailure() {
                events.add("bind failed");
            }
        });
        // The id the device reports is part of the event string, so a different id never matches
        // and the wait times out.
        await(seen("bound 1691"));
        // the bind's reset runs on the main thread after its callback; the next command waits for it
        await(AudioLink::free);

        AudioSkinProxy proxy = new AudioSkinProxy(context, new AudioSkinListener() {
            @Override
            public void onSetSuccess() {
                events.add("set");
            }

            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onAudioValue(float value1, float value2) {
                events.add("values " + value1 + " " + value2);
            }

            @Override
            public void onError() {
                events.add("error");
            }
        }).setElectricityListener(new AudioElectricityListener() {
            @Override
            public void onNormalElectricity() {
                lowBattery = false;
            }

            @Override
            public void onLowElectricity() {
                lowBattery = true;
            }
        });
        proxy.startListening();
        SkinDevice.setReading(55.5f, 20.25f);
        // This pairs with the lowBattery assert below: at battery level 9 the test expects
        // onLowElectricity to have been called last.
        SkinDevice.setBattery(9);
        proxy.selectPart(AudioPart.NOSE);
        // The second value is set as 20.25 but is expected to reach the listener as 20.2.
        await(seen("values 55.5 20.2"));
        assertTrue(proxy.isConnected());
        // lowBattery is true only if onLowElectricity was the last electricity callback to be
        // heard.
        assertTrue(lowBattery);

        SkinDevice.pullOut(context);
        await(seen("extract"));
        status.stop();
        // The list must hold exactly these seven events, so the start is reported before the part
        // is set and the reading arrives only once.
        assertEquals(Arrays.asList("connected", "insert", "bound 1691", "started", "set",
                "values 55.5 20.2", "extract"), events);
    }
}
