/*
 * Checks ViseBluetooth, a shared instance, against Robolectric's Bluetooth shadows. After a
 * connection, characteristic events and reads must reach the CallbackWrapper registered for that
 * characteristic and DataType. A connect that never completes must report a TimeoutException and
 * close its gatt. setUp enables the adapter and calls init before any connect, and tearDown calls
 * release after each test. Time moves only when idle advances the main looper, which runs both the
 * gatt callbacks and the connect timeout.
 */
package com.calsalio.bluetoothbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Gatt events reach the CallbackWrapper of their characteristic and DataType; a connection that
 * never comes up fails with a timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class ViseBluetoothTest {
    /**
     * One service and two characteristics; DATA receives events and reads, while OTHER must
     * receive nothing.
     */
    private static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    private static final UUID OTHER = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

    /**
     * The same object serves every test, which is why tearDown releases it.
     */
    private final ViseBluetooth bluetooth = ViseBluetooth.getInstance();
    private BluetoothAdapter adapter;
    /**
     * Holds the gatt or the failure from the last connect.
     */
    private final ConnectRecorder connect = new ConnectRecorder();

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is turned on before init, so connect finds Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        bluetooth.init(app);
    }

    @After
    public void tearDown() {
        bluetooth.release();
    }

    @Test
    public void eventsGoToTheWrapperOfTheirCharacteristicAndDataType() {
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattCharacteristic other = new BluetoothGattCharacteristic(OTHER, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(data);
        service.addCharacteristic(other);
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        // When a gatt is opened for this device, the interceptor adds the service and reports the
        // connection, so connect succeeds with no real device.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection("11:22:33:44:55:66");
        });
        bluetooth.connect(device, false, connect);
        // 100 ms on the main clock lets the connect callback arrive and fill connect.gatt.
        idle(100);
        BluetoothGatt gatt = connect.gatt;
        assertNotNull(gatt);

        Recorder in = new Recorder();
        Recorder read = new Recorder();
        Recorder otherIn = new Recorder();
        // Both IN wrappers are added to the instance; the READ wrapper is only passed with the
        // read below.
        bluetooth.addCallback(new CallbackWrapper().setCharacteristic(data).setCallback(in).setDataType(DataType.IN));
        bluetooth.addCallback(new CallbackWrapper().setCharacteristic(other).setCallback(otherIn).setDataType(DataType.IN));
        CallbackWrapper readWrapper = new CallbackWrapper().setCharacteristic(data).setCallback(read).setDataType(DataType.READ);

        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        // The event on DATA with value 7 should reach only the IN wrapper for DATA; the value 9
        // set next is what the read returns.
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, data, new byte[]{7});
        data.setValue(new byte[]{9});
        // readCharacteristic returns true once the read is issued; its result arrives during the
        // idle that follows.
        assertTrue(bluetooth.readCharacteristic(gatt, data, readWrapper));
        idle(10);

        assertEquals(1, in.values.size());
        assertArrayEquals(new byte[]{7}, in.values.get(0));
        assertEquals(1, read.values.size());
        assertArrayEquals(new byte[]{9}, read.values.get(0));
        // OTHER's wrapper gets nothing and the READ recorder gets only 9, never the event's 7, so
        // routing goes by both characteristic and DataType.
        assertEquals(0, otherIn.values.size());
    }

    @Test
    public void connectionThatNeverComesUpFailsWithTimeoutAndIsClosed() {
        // No interceptor is set for this device, so its gatt never reports a connection.
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:77");
        bluetooth.setConnectTimeout(1000);
        bluetooth.connect(device, false, connect);
        // At 500 ms of the 1000 ms timeout, no failure has been reported yet.
        idle(500);
        assertEquals(null, connect.failure);

        // At 1100 ms the timeout has passed: the failure is a TimeoutException and the one gatt
        // opened for the device is closed.
        idle(600);
        assertTrue(connect.failure instanceof TimeoutException);
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }

    /**
     * Moves the main looper's clock forward by millis, running every task due within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Keeps each value passed to onSuccess and ignores failures.
     */
    private static class Recorder implements IBleCallback<byte[]> {
        final List<byte[]> values = new ArrayList<>();

        @Override
        public void onSuccess(byte[] data, int type) {
            values.add(data);
        }

        @Override
        public void onFailure(BleException exception) {
        }
    }

    /**
     * Keeps the gatt from a successful connect and the exception from a failed one; disconnects
     * are ignored.
     */
    private static class ConnectRecorder implements IConnectCallback {
        BluetoothGatt gatt;
        BleException failure;

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            this.gatt = gatt;
        }

        @Override
        public void onConnectFailure(BleException exception) {
            failure = exception;
        }

        @Override
        public void onDisconnect(String address) {
        }
    }
}
