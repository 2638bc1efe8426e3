/*
 * Runs BleControlDelegate end to end against an OpenPlatformBleDevice hooked in by BleHost.
 * BluetoothDeviceManager is first initialised with the prepared application. The delegate is then
 * created from a BleConfig holding the device's MAC and a data converter, and every view event is
 * written into seen as a line of text. The test waits for the online event and getConnected, sends
 * a JSON command as command 34, then waits until the result view reports sent and the converted
 * answer appears. tearDown destroys the delegate before releasing ViseBluetooth.
 */
package com.calsalio.device.logic.control;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.BleHost;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import bledevice.OpenPlatformBleDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The control delegate connects to the stand-in BLE device, a command goes out and the
 * device's answer reaches the view as the product's json and the caller hears success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleControlDelegateTest {
    private static final String MAC = "C8:FD:19:4A:22:71";
    /**
     * Kept in a field so tearDown can destroy it; it stays null if the test fails before creating
     * it.
     */
    private BleControlDelegate delegate;

    @After
    public void tearDown() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        ViseBluetooth.getInstance().release();
    }

    @Test
    public void commandGoesToTheDeviceAndItsAnswerReachesTheView() throws Exception {
        final OpenPlatformBleDevice standIn = new OpenPlatformBleDevice(MAC, true, 90);
        // standIn answers command 34 with switch 1 and level 7.
        standIn.setAnswer(34, new byte[]{0x01, 0x07});
        Application app = BleHost.connectTo(MAC, standIn);
        // The manager singleton must be initialised with the application BleHost prepared before
        // the delegate connects through it.
        BluetoothDeviceManager.getInstance().init(app);

        final List<String> seen = new CopyOnWriteArrayList<>();
        DeviceBean bean = new DeviceBean();
        bean.setMacAddress(MAC);
        BleConfig config = new BleConfig();
        config.setDeviceBean(bean);
        config.setDataConverter(new IDataConverter() {
            @Override
            public Object convertToBytes(String json) {
                // Returns an empty body for every JSON. On the device side the test checks only
                // the command bytes of the frame it receives.
                return new byte[0];
            }

            @Override
            public String convertToJson(int cmd, byte[] data) {
                // the status body: switch, level (the rest is the cipher's padding)
                return "{\"switch\":" + data[0] + ",\"level\":" + data[1] + "}";
            }
        });
        delegate = new BleControlDelegate();
        // Each callback appends a fixed text line, so the test checks events by string; data and
        // json lines carry the command in decimal.
        delegate.setOnUpdateBleDataInView(new OnUpdateBleDataInView() {
            @Override
            protected void onUpdateData(int cmd, byte[] data) {
                seen.add("data " + cmd + " " + HexUtil.encodeHexStr(data));
            }

            @Override
            protected void onUpdateJson(int cmd, String json) {
                seen.add("json " + cmd + " " + json);
            }

            @Override
            protected void onDeviceOffline() {
                seen.add("offline");
            }

            @Override
            protected void onDeviceReconnect() {
                seen.add("reconnect");
            }

            @Override
            protected void onDeviceOnline() {
                seen.add("online");
            }

            @Override
            protected void onDeviceError(String error) {
                seen.add("error " + error);
            }

            @Override
            protected void onDeviceOk(String macc) {
                seen.add("ready");
            }

            @Override
            protected void onPowerChange(int power) {
                seen.add("power " + power);
            }
        });
        delegate.onCreate(config);
        // Both conditions are needed: the view's online event and the delegate's own connected
        // flag.
        runUntil(() -> seen.contains("online") && delegate.getConnected());

        RecordingView result = new RecordingView();
        // result is a separate RecordingView, so its sent line comes from this send alone and not
        // from the connection events in seen.
        delegate.send("{\"query\":1}", 34, result);
        // 0xA022 prints as 40994 in the expected line. The JSON shows the converter read bytes 1
        // and 7 from the start of the decrypted body.
        runUntil(() -> result.seen.contains("sent") && seen.contains("json " + 0xA022 + " {\"switch\":1,\"level\":7}"));
        // Bytes 4 and 5 equal to 0 and 0x22 mean the device received a command 34 frame.
        assertTrue(standIn.getReceivedFrames().stream().anyMatch(f -> f[4] == 0 && f[5] == 0x22));
    }

    private static void runUntil(BooleanSupplier done) throws Exception {
        // Up to 600 steps, each turning 50 ms of looper time and sleeping 5 ms of real time. The
        // final check decides the outcome.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
