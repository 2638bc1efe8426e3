/*
 * Drives BluetoothDeviceManager against an OpenPlatformBleDevice hooked in by BleHost. One test
 * checks a status query end to end; three more guard failure cases: a query for another address, a
 * connection that fails while commands wait on it, and a read queued on a pipe that was never
 * connected. The manager is a singleton, so every connected test builds on connect, which
 * initialises it and blocks until the connection callback fires. tearDown then drops the link so
 * the next test starts clean. Waiting is done by turning the main looper forward while sleeping
 * briefly, so the manager's worker threads also progress.
 */
package com.calsalio.bluetoothoperate.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.BleHost;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import bledevice.OpenPlatformBleDevice;

/**
 * Library path: the manager connects to the stand-in device (key exchange included),
 * sends a status query and hands back the device's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceManagerTest {
    private static final String MAC = "C8:FD:19:4A:22:71";
    /**
     * BleHost hooks only MAC, so nothing answers a connection to this address.
     */
    private static final String OTHER_MAC = "C8:FD:19:4A:22:72";

    @After
    public void tearDown() {
        // The manager is a shared singleton, so MAC is disconnected here and the link does not
        // carry into the next test.
        BluetoothDeviceManager.getInstance().disconnect(MAC);
        ViseBluetooth.getInstance().release();
    }

    @Test
    public void queryStatusReturnsTheDevicesDecryptedAnswer() throws Exception {
        final OpenPlatformBleDevice standIn = new OpenPlatformBleDevice(MAC, true, 90);
        byte[] status = {0x01, 0x02, 0x03, 0x04};
        // Command 34 is the status query; standIn replies to it with these four bytes.
        standIn.setAnswer(34, status);
        BluetoothDeviceManager manager = connect(standIn);

        final AtomicReference<HetOpenPlatformCmdInfo> answer = new AtomicReference<>();
        manager.queryStatus(MAC, into(answer));
        runUntil(() -> answer.get() != null);

        // The answer is reported as 0xA022, that is 40994, whose low byte 0x22 is command 34.
        assertEquals(0xA022, answer.get().getCmd());
        // the device sent the body AES-encrypted, padded to 16 bytes
        assertEquals(16, answer.get().getData().length);
        assertArrayEquals(status, Arrays.copyOf(answer.get().getData(), 4));
        // the device got the key reply and then the query
        assertTrue(standIn.getReceivedFrames().stream().anyMatch(f -> f[4] == 0 && f[5] == 0x20));
        assertNotNull(standIn.getReceivedFrames().stream().filter(f -> f[4] == 0 && f[5] == 0x22).findFirst().orElse(null));
    }

    /** Catches a command for a device that is not connected reconnecting the last device and going to it. */
    @Test
    public void commandForAnUnconnectedDeviceDoesNotGoToTheLastOne() throws Exception {
        OpenPlatformBleDevice standIn = new OpenPlatformBleDevice(MAC, true, 90);
        standIn.setAnswer(34, new byte[]{0x01, 0x02, 0x03, 0x04});
        BluetoothDeviceManager manager = connect(standIn);
        manager.disconnect(MAC);
        // Idling after disconnect lets the disconnection run on the main thread before the query
        // is made.
        shadowOf(Looper.getMainLooper()).idle();

        final AtomicReference<HetOpenPlatformCmdInfo> answer = new AtomicReference<>();
        manager.queryStatus(OTHER_MAC, into(answer));
        // Polls for up to 200 steps of 50 ms looper time and stops early if any answer arrives. An
        // answer here could only come from standIn, since nothing serves OTHER_MAC.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertNull("the last connected device answered", answer.get());
    }

    /** Catches a failed connection leaving the older of two waiting commands blocking every later one. */
    @Test
    public void failedConnectionReleasesEveryCommandWaitingForIt() throws Exception {
        OpenPlatformBleDevice standIn = new OpenPlatformBleDevice(MAC, true, 90);
        standIn.setAnswer(34, new byte[]{0x01, 0x02, 0x03, 0x04});
        BluetoothDeviceManager manager = connect(standIn);
        // a second device is registered but out of reach
        BluetoothDeviceState unreachable = new BluetoothDeviceState(new HetOpenPlatformBluetoothDevice(OTHER_MAC))
                .setConnectCallback(connectCallback(new AtomicBoolean()));
        // A short timeout, so the attempt ends within the 40 steps of 100 ms (4 s of looper time)
        // turned below.
        unreachable.setTimeout(1000);
        manager.connect(unreachable);
        // Both queries wait on the pending connection to OTHER_MAC. Their answers are discarded,
        // because only what happens to the next command is checked.
        manager.queryStatus(OTHER_MAC, into(new AtomicReference<>()));
        manager.queryStatus(OTHER_MAC, into(new AtomicReference<>()));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }

        final AtomicReference<HetOpenPlatformCmdInfo> answer = new AtomicReference<>();
        // If a waiting command still blocked the queue, this query would never be answered and
        // runUntil would fail with timed out.
        manager.queryStatus(MAC, into(answer));
        runUntil(() -> answer.get() != null);
    }

    /** Catches a read queued before its pipe is ready throwing on the main thread. */
    @Test
    public void readBeforeThePipeIsReadyStaysQueued() {
        final AtomicReference<HetOpenPlatformCmdInfo> result = new AtomicReference<>();
        // The pipe is built on a fresh UuidPacket and never connected. Idling the looper runs
        // whatever the read posted, and an exception thrown there would fail the test.
        new ReadPipe(new UuidPacket()).read(new CmdInfo(into(result)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
    }

    /** Connects the manager to the stand-in device at MAC. */
    private static BluetoothDeviceManager connect(OpenPlatformBleDevice standIn) throws Exception {
        // BleHost must run before init, so the manager is given an application whose Bluetooth
        // set-up and connection hook are already in place.
        Application app = BleHost.connectTo(MAC, standIn);

        final AtomicBoolean connected = new AtomicBoolean();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance();
        manager.init(app);
        manager.connect(new BluetoothDeviceState(new HetOpenPlatformBluetoothDevice(MAC))
                .setConnectCallback(connectCallback(connected)));
        // Returns only once onConnectSuccess has set connected; if it never does, the calling test
        // fails with timed out.
        runUntil(connected::get);
        return manager;
    }

    /**
     * Records only success; failures and disconnects are ignored, so a failed connection shows up
     * as a timeout in runUntil.
     */
    private static IConnectCallback connectCallback(final AtomicBoolean connected) {
        return new IConnectCallback() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                connected.set(true);
            }

            @Override
            public void onConnectFailure(BleException exception) {
            }

            @Override
            public void onDisconnect(String address) {
            }
        };
    }

    /**
     * Stores each successful answer. onFailure stores nothing, so a failed command leaves the
     * reference null: tests that wait time out, and tests that expect null pass.
     */
    private static IBleCallback<HetOpenPlatformCmdInfo> into(final AtomicReference<HetOpenPlatformCmdInfo> answer) {
        return new IBleCallback<HetOpenPlatformCmdInfo>() {
            @Override
            public void onSuccess(HetOpenPlatformCmdInfo data, int type) {
                answer.set(data);
            }

            @Override
            public void onFailure(BleException exception) {
            }
        };
    }

    /** Runs the main looper (and lets the manager's worker threads go on) until done, at most 30 s. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        // Each step turns 50 ms of looper time and then sleeps 5 ms of real time, so answers
        // produced off the main thread can arrive. The final check repeats the condition, so a
        // success on the last step still passes.
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.call());
    }
}
