/*
 * Drives the AudioManager singleton against the simulated device from SkinDevice, with each test
 * setting the timeout and retry count through init. Result keeps whichever callback fires and runs
 * the main looper until one does. tearDown pulls the device out and releases the manager, so no
 * plug state or waiting command carries into the next test. The first test relies on no reply
 * coming before SkinDevice.plugIn is called.
 */
package com.calsalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeoutException;

import skindevice.SkinDevice;
import unnamed.Command;
import unnamed.CommandCallback;

/**
 * Commands to the audio-jack device: timeout, retry after a timeout, one waiting command at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] bind = new Command((short) 32).toBytes();

    @After
    public void tearDown() {
        SkinDevice.pullOut(context);
        AudioManager.getInstance().release();
    }

    static class Result implements CommandCallback {
        byte[] bytes;
        Throwable failure;

        @Override
        public void onResponse(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public void onFailure(Throwable throwable) {
            failure = throwable;
        }

        void await() throws InterruptedException {
            // Gives up quietly after 5 s, and the caller's asserts then fail on the fields that
            // are still null.
            long end = System.currentTimeMillis() + 5000;
            while (bytes == null && failure == null && System.currentTimeMillis() < end) {
                // Idling runs whatever has been posted to the main looper, so a callback delivered
                // there can reach this Result.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void unansweredCommandFailsWithTimeoutAfterItsRetries() throws Exception {
        AudioManager.init(new AudioManager.ConfigBuilder().setSendTimeout(200).setRetryCount(1));
        Result result = new Result();
        long start = System.currentTimeMillis();
        AudioManager.getInstance().sendCommand(bind, result);
        result.await();
        assertTrue(result.failure instanceof TimeoutException);
        // A 200 ms timeout with one retry means the command waits twice before it fails, so at
        // least 400 ms must have passed.
        assertTrue(System.currentTimeMillis() - start >= 400);

        // the manager is free again: the next command goes out and is answered
        SkinDevice.plugIn(context);
        Result next = new Result();
        AudioManager.getInstance().sendCommand(bind, next);
        next.await();
        // Once the timeout has been reported, the manager takes a new command with a callback
        // instead of refusing it.
        assertNull(next.failure);
        assertEquals(33, next.bytes[1]);
    }

    @Test
    public void commandIsSentAgainAfterATimeoutAndASecondWaitsNot() throws Exception {
        AudioManager.init(new AudioManager.ConfigBuilder().setSendTimeout(500).setRetryCount(2));
        Result result = new Result();
        AudioManager.getInstance().sendCommand(bind, result);
        Result second = new Result();
        AudioManager.getInstance().sendCommand(bind, second);
        // This is checked without waiting: the first command is still pending, so the second is
        // refused at once with IllegalStateException.
        assertTrue(second.failure instanceof IllegalStateException);

        // plugged in after the first send, so only a sending again is answered
        Thread.sleep(100);
        SkinDevice.plugIn(context);
        // Only the command sent again after the first 500 ms timeout can be answered here, so a
        // success shows that the retry went out.
        result.await();
        assertNull(result.failure);
        assertEquals(33, result.bytes[1]);
    }
}
