/*
 * Singleton that must get init(context) before use; without an adapter, scan and connect only
 * report failure. Each connect attempt is tracked per device address through the gatt, the connect
 * callback and a State moving from CONNECT_PROCESS to CONNECT_SUCCESS or DISCONNECT. Timeouts are
 * delayed messages on a main-looper handler: connect timeouts are tagged with their gatt, and each
 * one-shot operation kind has one slot. Gatt events are posted to that handler and dropped when
 * they belong to a gatt no longer held for its address.
 */
package com.calsalio.bluetoothbase;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.BleUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide access to the Bluetooth adapter and its gatt connections.
 * <p>
 * One connection (the last one made) is the current one: withUUIDString picks its service,
 * characteristic and descriptor, and enableNotify / readCharacteristic / writeCharacteristic work
 * on that pick, each answering once to its own callback. The methods that take a gatt work on
 * any connection; their results go to the CallbackWrapper registered for the characteristic (or
 * descriptor) and DataType of the event. Every gatt event is handed on on the main thread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ViseBluetooth {
    /**
     * Timeouts in milliseconds: 20 s for scanning, 10 s for connecting, 5 s for each one-shot
     * read, write or notify.
     */
    public static final int DEFAULT_SCAN_TIME = 20000;
    public static final int DEFAULT_CONN_TIME = 10000;
    public static final int DEFAULT_OPERATE_TIME = 5000;
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), written to turn
     * notification or indication on.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Handler message codes. The connect timeout carries its gatt as obj, so removeMessages(what,
     * gatt) clears only that one.
     */
    private static final int MSG_CONNECT_TIMEOUT = 1;
    private static final int MSG_WRITE_TIMEOUT = 2;
    private static final int MSG_READ_TIMEOUT = 3;
    private static final int MSG_NOTIFY_TIMEOUT = 4;

    /**
     * volatile so the double-checked getInstance never returns a half-built object.
     */
    private static volatile ViseBluetooth instance;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Read at the moment connect or startScan is called, so a change applies from the next call.
     */
    private int connectTimeout = DEFAULT_CONN_TIME;
    private int scanTimeout = DEFAULT_SCAN_TIME;
    private PeriodScanCallback scanCallback;

    /* connections by device address */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, IConnectCallback> connectCallbacks = new ConcurrentHashMap<>();
    private final Map<String, State> states = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so dispatch and close can iterate while entries are added or removed.
     */
    private final List<CallbackWrapper> callbacks = new CopyOnWriteArrayList<>();

    /* the current connection and its picked service, characteristic and descriptor */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;

    /* one-shot operations on the current pick: callback and the characteristic/descriptor */
    private IBleCallback writeCallback;
    private Object writeTarget;
    private IBleCallback readCallback;
    private Object readTarget;
    private IBleCallback notifyCallback;
    private Object notifyTarget;

    /**
     * All timeouts and gatt events run here on the main thread, which is where the one-shot slots
     * are cleared.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_TIMEOUT:
                    onConnectTimeout((BluetoothGatt) msg.obj);
                    break;
                case MSG_WRITE_TIMEOUT: {
                    // The slot is emptied before the call, so a late gatt result for the same
                    // operation finds no callback and is ignored.
                    IBleCallback callback = writeCallback;
                    writeCallback = null;
                    if (callback != null) {
                        callback.onFailure(new TimeoutException());
                    }
                    break;
                }
                case MSG_READ_TIMEOUT: {
                    IBleCallback callback = readCallback;
                    readCallback = null;
                    if (callback != null) {
                        callback.onFailure(new TimeoutException());
                    }
                    break;
                }
                case MSG_NOTIFY_TIMEOUT: {
                    IBleCallback callback = notifyCallback;
                    notifyCallback = null;
                    if (callback != null) {
                        callback.onFailure(new TimeoutException());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private ViseBluetooth() {
    }

    public static ViseBluetooth getInstance() {
        if (instance == null) {
            synchronized (ViseBluetooth.class) {
                if (instance == null) {
                    instance = new ViseBluetooth();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so no activity is held by this singleton.
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Stays null on a device without Bluetooth; scan and connect then report that it is not
        // initialised.
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    /**
     * Drops the pending connect timeouts.
     */
    public void removeTimeout() {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    /* ------------------------------ scan ------------------------------ */

    /**
     * Scans until the scan timeout, for devices that offer all the given services (any device when
     * none is given), then calls scanTimeout. A scan still running is stopped first.
     */
    public void startScan(PeriodScanCallback callback, UUID... serviceUuids) {
        if (callback == null) {
            throw new IllegalArgumentException("this PeriodScanCallback is null!");
        }
        if (bluetoothAdapter == null) {
            callback.onScanResult("bluetooth is not initialised");
            return;
        }
        // Stopping first removes any earlier scan's timeout task and stops its callback at the
        // adapter.
        stopScan();
        // A null or empty UUID array scans without a filter.
        boolean started = serviceUuids != null && serviceUuids.length > 0
                ? bluetoothAdapter.startLeScan(serviceUuids, callback)
                : bluetoothAdapter.startLeScan(callback);
        // A failed start leaves no tracked callback and no timeout pending.
        if (!started) {
            callback.onScanResult("scan start fail");
            return;
        }
        scanCallback = callback;
        // The scan ends only by this timeout or a stopScan call.
        handler.postDelayed(scanTimeoutTask, scanTimeout);
    }

    public void stopScan(PeriodScanCallback callback) {
        if (callback == null) {
            return;
        }
        // Only the tracked scan's timeout is cancelled; an untracked callback is just stopped at
        // the adapter.
        if (callback == scanCallback) {
            handler.removeCallbacks(scanTimeoutTask);
            scanCallback = null;
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(callback);
        }
    }

    public void stopScan() {
        stopScan(scanCallback);
    }

    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Read before stopScan, which nulls scanCallback.
            PeriodScanCallback callback = scanCallback;
            stopScan();
            if (callback != null) {
                callback.scanTimeout();
            }
        }
    };

    /* ------------------------------ connection ------------------------------ */

    public void connect(String mac, boolean autoConnect, IConnectCallback callback) {
        if (bluetoothAdapter == null) {
            callback.onConnectFailure(new InitiatedException().setDescription("bluetooth is not initialised"));
            return;
        }
        // getRemoteDevice rejects lower-case hex, so the normalized address is upper-cased.
        connect(bluetoothAdapter.getRemoteDevice(BleUtil.normalizeMacAddress(mac).toUpperCase()), autoConnect, callback);
    }

    /**
     * A connection the device already had is closed first. Success is reported once the services
     * are discovered; no success within the connect timeout is a TimeoutException.
     */
    public synchronized void connect(BluetoothDevice device, boolean autoConnect, IConnectCallback callback) {
        if (device == null || callback == null) {
            throw new IllegalArgumentException("device or connect callback is null!");
        }
        String address = device.getAddress();
        // The earlier gatt is dropped from the map and its timeout removed before closing. Any of
        // its queued events then fail the identity check in onConnectionState and onServices.
        BluetoothGatt old = gatts.remove(address);
        if (old != null) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT, old);
            old.close();
        }
        // The state is set before connectGatt, so a disconnect event of this attempt reads
        // CONNECT_PROCESS and is reported as a connect failure.
        connectCallbacks.put(address, callback);
        states.put(address, State.CONNECT_PROCESS);
        BluetoothGatt gatt = device.connectGatt(context, autoConnect, gattCallback);
        if (gatt == null) {
            states.put(address, State.DISCONNECT);
            callback.onConnectFailure(new OtherException("connect gatt fail"));
            return;
        }
        gatts.put(address, gatt);
        // The newest attempt becomes current at once, before it has succeeded.
        bluetoothGatt = gatt;
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_TIMEOUT, gatt), connectTimeout);
    }

    public void disconnect() {
        // Only disconnects; the gatt stays registered, and the resulting state event reaches
        // onConnectionState.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Closes the current connection and drops the callbacks registered for its characteristics.
     */
    public synchronized void close() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) {
            return;
        }
        String address = gatt.getDevice().getAddress();
        // Maps are cleared only if they still hold this gatt; a newer connect to the same address
        // may have replaced it.
        handler.removeMessages(MSG_CONNECT_TIMEOUT, gatt);
        if (gatts.get(address) == gatt) {
            gatts.remove(address);
            connectCallbacks.remove(address);
            states.put(address, State.DISCONNECT);
        }
        List<BluetoothGattService> services = gatt.getServices();
        // Wrappers whose characteristic, or whose descriptor's characteristic, belongs to one of
        // this gatt's services are removed. Removing inside the loop works because the list
        // iterates over a snapshot.
        for (CallbackWrapper wrapper : callbacks) {
            BluetoothGattCharacteristic c = wrapper.getCharacteristic() != null ? wrapper.getCharacteristic()
                    : wrapper.getDescriptor() != null ? wrapper.getDescriptor().getCharacteristic() : null;
            if (c != null && services.contains(c.getService())) {
                callbacks.remove(wrapper);
            }
        }
        // The fields below are cleared too, so the pick must be made again with withUUIDString
        // after the next connection.
        gatt.close();
        bluetoothGatt = null;
        service = null;
        characteristic = null;
        descriptor = null;
    }

    /**
     * Stops the scan and closes every connection; all callbacks and timeouts are dropped.
     */
    public synchronized void release() {
        stopScan();
        // A null token removes every message and posted runnable. This includes the scan timeout
        // and gatt events already queued but not yet dispatched.
        handler.removeCallbacksAndMessages(null);
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
        connectCallbacks.clear();
        states.clear();
        callbacks.clear();
        bluetoothGatt = null;
        service = null;
        characteristic = null;
        descriptor = null;
        writeCallback = null;
        readCallback = null;
        notifyCallback = null;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /* ------------------------------ the current pick ------------------------------ */

    /**
     * Picks service, characteristic and descriptor of the current connection by UUID; what is not
     * found (or given as null) stays null.
     */
    public ViseBluetooth withUUIDString(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        // The pick is reset first, so a failed lookup never leaves an earlier pick behind.
        service = null;
        characteristic = null;
        descriptor = null;
        if (bluetoothGatt != null && serviceUuid != null) {
            // UUID.fromString throws IllegalArgumentException on a malformed string.
            service = bluetoothGatt.getService(UUID.fromString(serviceUuid));
        }
        if (service != null && characteristicUuid != null) {
            characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        }
        if (characteristic != null && descriptorUuid != null) {
            descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
        }
        return this;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Registers a callback for the notifications of the characteristic given as key.
     */
    public void addBleCallback(Object key, IBleCallback<byte[]> callback) {
        // Keys that are not characteristics are ignored. The callback is registered as
        // DataType.IN, so it receives onCharacteristicChanged values.
        if (key instanceof BluetoothGattCharacteristic && callback != null) {
            addCallback(new CallbackWrapper()
                    .setCharacteristic((BluetoothGattCharacteristic) key)
                    .setCallback(callback)
                    .setDataType(DataType.IN));
        }
    }

    /**
     * Turns on notification (or indication) of the picked characteristic; the callback gets the
     * written descriptor value.
     */
    public void enableNotify(IBleCallback<byte[]> callback, boolean isIndication) {
        enableNotify(characteristic, callback, isIndication);
    }

    public void enableNotify(BluetoothGattCharacteristic characteristic, IBleCallback<byte[]> callback, boolean isIndication) {
        BluetoothGattDescriptor target = null;
        if (characteristic != null) {
            // The picked descriptor is used only for the picked characteristic; any other
            // characteristic uses its 0x2902 descriptor.
            target = characteristic == this.characteristic && descriptor != null
                    ? descriptor : characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        }
        if (bluetoothGatt == null || target == null) {
            callback.onFailure(new OtherException("characteristic or descriptor is null"));
            return;
        }
        // The earlier pending operation is saved, so a request that fails to start can put it
        // back.
        IBleCallback previousCallback = notifyCallback;
        Object previousTarget = notifyTarget;
        notifyCallback = callback;
        notifyTarget = target;
        // One slot per kind: a second call before the first is answered takes over the slot, and
        // the earlier callback then gets no answer.
        handler.removeMessages(MSG_NOTIFY_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, DEFAULT_OPERATE_TIME);
        // The wrapper is null, so the result reaches this callback through the notify slot in
        // dispatch.
        if (!enableCharacteristicNotification(bluetoothGatt, characteristic, target, null, isIndication)) {
            handler.removeMessages(MSG_NOTIFY_TIMEOUT);
            notifyCallback = previousCallback;
            notifyTarget = previousTarget;
            if (previousCallback != null) {
                // The restored operation gets a fresh full 5 s timeout, not what was left of its
                // old one.
                handler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, DEFAULT_OPERATE_TIME);
            }
            callback.onFailure(new OtherException("enable notification fail"));
        }
    }

    public void readCharacteristic(IBleCallback<byte[]> callback) {
        readCharacteristic(characteristic, callback);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic, IBleCallback<byte[]> callback) {
        if (bluetoothGatt == null || characteristic == null) {
            callback.onFailure(new OtherException("characteristic is null"));
            return;
        }
        // Same slot handling as enableNotify, with the read slot and the read timeout.
        IBleCallback previousCallback = readCallback;
        Object previousTarget = readTarget;
        readCallback = callback;
        readTarget = characteristic;
        handler.removeMessages(MSG_READ_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_READ_TIMEOUT, DEFAULT_OPERATE_TIME);
        if (!bluetoothGatt.readCharacteristic(characteristic)) {
            handler.removeMessages(MSG_READ_TIMEOUT);
            readCallback = previousCallback;
            readTarget = previousTarget;
            if (previousCallback != null) {
                handler.sendEmptyMessageDelayed(MSG_READ_TIMEOUT, DEFAULT_OPERATE_TIME);
            }
            callback.onFailure(new OtherException("read characteristic fail"));
        }
    }

    /**
     * Writes to the picked characteristic; the callback gets the characteristic once written.
     */
    public void writeCharacteristic(byte[] data, IBleCallback<BluetoothGattCharacteristic> callback) {
        writeCharacteristic(characteristic, data, callback);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data,
                                    IBleCallback<BluetoothGattCharacteristic> callback) {
        if (bluetoothGatt == null || characteristic == null || data == null) {
            callback.onFailure(new OtherException("characteristic or data is null"));
            return;
        }
        // Same slot handling, with the write slot and the write timeout.
        IBleCallback previousCallback = writeCallback;
        Object previousTarget = writeTarget;
        writeCallback = callback;
        writeTarget = characteristic;
        handler.removeMessages(MSG_WRITE_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_WRITE_TIMEOUT, DEFAULT_OPERATE_TIME);
        // The value is stored on the characteristic before the write; the write event later
        // reports this same value.
        characteristic.setValue(data);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            handler.removeMessages(MSG_WRITE_TIMEOUT);
            writeCallback = previousCallback;
            writeTarget = previousTarget;
            if (previousCallback != null) {
                handler.sendEmptyMessageDelayed(MSG_WRITE_TIMEOUT, DEFAULT_OPERATE_TIME);
            }
            callback.onFailure(new OtherException("write characteristic fail"));
        }
    }

    /* ------------------------------ per gatt, through CallbackWrapper ------------------------------ */

    public void addCallback(CallbackWrapper wrapper) {
        // Entries already held, by the list's contains, are not added twice, so one event never
        // reaches the same wrapper twice.
        if (wrapper != null && !callbacks.contains(wrapper)) {
            callbacks.add(wrapper);
        }
    }

    public void removeCallback(CallbackWrapper wrapper) {
        callbacks.remove(wrapper);
    }

    /**
     * Writes the client configuration descriptor; its result goes to the wrappers of that
     * descriptor, the given wrapper included (it is registered here).
     */
    public boolean enableCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                                    BluetoothGattDescriptor descriptor, CallbackWrapper wrapper,
                                                    boolean isIndication) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        if (descriptor == null) {
            // With no descriptor given, the 0x2902 descriptor is used.
            descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        }
        // Both steps are needed. setCharacteristicNotification lets Android deliver
        // onCharacteristicChanged, and the descriptor write asks the device to send.
        if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        if (wrapper != null) {
            // dispatch matches descriptor events by identity, so a wrapper without a descriptor is
            // given this one.
            if (wrapper.getDescriptor() == null) {
                wrapper.setDescriptor(descriptor);
            }
            addCallback(wrapper);
        }
        descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // false means the write was not issued, and no event will follow for it.
        return gatt.writeDescriptor(descriptor);
    }

    public boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, CallbackWrapper wrapper) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        // A null wrapper adds nothing; the result then reaches only wrappers already registered
        // for READ on this characteristic.
        addCallback(wrapper);
        return gatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data,
                                       CallbackWrapper wrapper) {
        if (gatt == null || characteristic == null || data == null) {
            return false;
        }
        addCallback(wrapper);
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    /* ------------------------------ gatt events ------------------------------ */

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Gatt callbacks arrive off the main thread; posting moves state handling to the
            // handler thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServices(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Both the older form and the API 33 form with an explicit value are overridden, each
            // forwarding once, so an event arrives once whichever form the system calls.
            postEvent(DataType.IN, characteristic, characteristic.getValue(), BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            postEvent(DataType.IN, characteristic, value, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            postEvent(DataType.READ, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            postEvent(DataType.READ, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            postEvent(DataType.OUT, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes are reported as DataType.OUT, and dispatch matches them by
            // descriptor alone.
            postEvent(DataType.OUT, descriptor, descriptor.getValue(), status);
        }
    };

    /**
     * The value is copied at once, since the characteristic may change before the event is handed
     * on.
     */
    private void postEvent(final DataType type, final Object target, byte[] value, final int status) {
        // A null value is passed on as null.
        final byte[] data = value == null ? null : value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(type, target, data, status);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(DataType type, Object target, byte[] data, int status) {
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        for (CallbackWrapper wrapper : callbacks) {
            // Descriptors match by identity regardless of DataType; characteristics need both type
            // and identity. A READ event on characteristic X reaches (READ, X) wrappers but not
            // (IN, X) ones.
            boolean match = target instanceof BluetoothGattDescriptor
                    ? wrapper.getDescriptor() == target
                    : wrapper.getDataType() == type && wrapper.getCharacteristic() == target;
            if (match && wrapper.getCallback() != null) {
                if (success) {
                    wrapper.getCallback().onSuccess(data, status);
                } else {
                    wrapper.getCallback().onFailure(gattFailure(type, status));
                }
            }
        }
        // After the wrappers, at most one one-shot slot is completed: notify for descriptors, read
        // for READ, write for OUT. IN events complete none.
        if (target instanceof BluetoothGattDescriptor) {
            if (notifyCallback != null && notifyTarget == target) {
                IBleCallback callback = notifyCallback;
                notifyCallback = null;
                handler.removeMessages(MSG_NOTIFY_TIMEOUT);
                if (success) {
                    callback.onSuccess(data, status);
                } else {
                    callback.onFailure(gattFailure(type, status));
                }
            }
        } else if (type == DataType.READ) {
            if (readCallback != null && readTarget == target) {
                IBleCallback callback = readCallback;
                readCallback = null;
                handler.removeMessages(MSG_READ_TIMEOUT);
                if (success) {
                    callback.onSuccess(data, status);
                } else {
                    callback.onFailure(gattFailure(type, status));
                }
            }
        } else if (type == DataType.OUT) {
            if (writeCallback != null && writeTarget == target) {
                IBleCallback callback = writeCallback;
                writeCallback = null;
                handler.removeMessages(MSG_WRITE_TIMEOUT);
                if (success) {
                    // A write hands back the characteristic, not the bytes, matching the
                    // IBleCallback of BluetoothGattCharacteristic type.
                    callback.onSuccess(target, status);
                } else {
                    callback.onFailure(gattFailure(type, status));
                }
            }
        }
    }

    private BleException gattFailure(DataType type, int status) {
        // Any type other than READ is worded as a write, including descriptor results.
        return new OtherException((type == DataType.READ ? "read" : "write") + " fail, gatt status " + status);
    }

    private synchronized void onConnectionState(BluetoothGatt gatt, int status, int newState) {
        String address = gatt.getDevice().getAddress();
        // events of a connection that was closed or replaced are dropped
        if (gatts.get(address) != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // If discovery cannot start, the link is dropped and the attempt fails at once,
            // without waiting for the timeout.
            if (!gatt.discoverServices()) {
                gatt.disconnect();
                connectFailed(gatt, new OtherException("discover services fail"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A drop during connecting fails the attempt. A later drop only marks DISCONNECT and
            // keeps the gatt registered, so its later state events are still handled.
            if (states.get(address) == State.CONNECT_PROCESS) {
                connectFailed(gatt, new OtherException("connect fail, gatt status " + status));
            } else {
                states.put(address, State.DISCONNECT);
                IConnectCallback callback = connectCallbacks.get(address);
                if (callback != null) {
                    callback.onDisconnect(address);
                }
            }
        }
    }

    private synchronized void onServices(BluetoothGatt gatt, int status) {
        String address = gatt.getDevice().getAddress();
        if (gatts.get(address) != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only a successful discovery cancels the connect timeout.
            handler.removeMessages(MSG_CONNECT_TIMEOUT, gatt);
            states.put(address, State.CONNECT_SUCCESS);
            // The connection whose services were found last becomes current, even if another
            // device was connected after it.
            bluetoothGatt = gatt;
            IConnectCallback callback = connectCallbacks.get(address);
            if (callback != null) {
                callback.onConnectSuccess(gatt, status);
            }
        } else {
            gatt.disconnect();
            connectFailed(gatt, new OtherException("discover services fail, gatt status " + status));
        }
    }

    private synchronized void onConnectTimeout(BluetoothGatt gatt) {
        String address = gatt.getDevice().getAddress();
        // Ignored if the gatt was replaced or the connection already succeeded.
        if (gatts.get(address) == gatt && states.get(address) == State.CONNECT_PROCESS) {
            gatt.disconnect();
            connectFailed(gatt, new TimeoutException());
        }
    }

    /**
     * A connection that failed is closed and forgotten before its callback hears of it; only
     * getBluetoothGatt still gives it while the callback runs.
     */
    private void connectFailed(BluetoothGatt gatt, BleException exception) {
        String address = gatt.getDevice().getAddress();
        // The gatt is removed, marked and closed before the callback runs. A connect started from
        // inside the callback therefore finds no old gatt to replace.
        handler.removeMessages(MSG_CONNECT_TIMEOUT, gatt);
        gatts.remove(address);
        states.put(address, State.DISCONNECT);
        IConnectCallback callback = connectCallbacks.remove(address);
        gatt.close();
        if (callback != null) {
            callback.onConnectFailure(exception);
        }
        if (bluetoothGatt == gatt) {
            bluetoothGatt = null;
        }
    }
}
