/*
 * Drives the connection of one device address through permission checks, the GATT link,
 * per-connection pipe setup and retries. It reports progress to an IConnectCallback and numeric
 * status codes to an optional IConnectStatusCallback. connect or reconnect calls
 * checkPermissionAndConnect, whose "bluetooth_ready" listener asks ViseBluetooth to connect with
 * this object as the callback. onConnectSuccess stores the gatt and, through the handler, copies
 * the registered pipes into pendingPipeQueue and initialises them one at a time; each onPipeReady
 * moves on to the next, and when none remain the state becomes CONNECT_SUCCESS and the caller is
 * told a second later. Failures and drops retry up to maxRetry times before the device is removed
 * from BluetoothDeviceManager.
 */
package com.calsalio.bluetoothoperate.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.callback.parser.Parser;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.R;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import rx.functions.Action1;

public abstract class BaseBluetoothDevice implements IConnectCallback, InitCallBack {

    /* Message.what */
    private static final int      MSG_CONNECT_GATT              =  11; // 连接
    private static final int      MSG_RETRY_CONNECT             =  12; // 连接失败 进行重连
    private static final int      MSG_RECONNECT                 =  13; // 检查权限 然后重连
    private static final int      MSG_CONNECT_SUCCESS           =  14; // 连接成功

    private static int            DEFAULT_RETRY_COUNT           =  3;  // 默认重试次数 3
    protected   Parser           parser;
    /**
     * pipeQueue keeps the registered pipes in the order they were added and lives across
     * connections. pendingPipeQueue is the working copy consumed during one connection setup.
     */
    public Queue<Pipe>                  pipeQueue                     =  new LinkedList<>();
    public Queue<Pipe>                  pendingPipeQueue              =  new LinkedList<>();
    /**
     * Set by disconnect and cleared by connect and reconnect. While it is true, retries are
     * skipped and a link that succeeds is dropped at once.
     */
    protected boolean closed                  =  false;
    public HashMap<String, Pipe>   pipeMap                       =  new HashMap<>();

    protected State                     state                         =  State.DISCONNECT;

    private int                         maxRetry                      =  DEFAULT_RETRY_COUNT;
    /**
     * Reset to maxRetry on connect and on every successful link, so the budget counts failures
     * since the last success.
     */
    private int                         retryCount                    =  DEFAULT_RETRY_COUNT;
    private BluetoothGatt               gatt;
    private IConnectCallback      connectCallback;
    private IConnectStatusCallback statusCallback;
	protected ArrayList<CmdInfo>       cmdList                       = new ArrayList<>();
    protected String                    deviceAddress;
    private int                         mtu;
    /**
     * Built with Looper.myLooper(), so this object must be constructed on a thread that has a
     * Looper; every posted callback runs on that thread.
     */
    private Handler handler;

    public BaseBluetoothDevice(@NonNull String address) {
        this.deviceAddress = address;
        handler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CONNECT_GATT: {
                        // Uses the gatt field stored by onConnectSuccess, not a message argument.
                        connectNextPipe(gatt);
                        break;
                    }
                    // 重连
                    case MSG_RETRY_CONNECT: {
                        if (!closed) {
                            // The closed check happens when the retry runs, so a retry queued
                            // before disconnect is dropped.
                            Logc.e("kai:--------connect-------");
                            checkPermissionAndConnect();
                        }
                        break;
                    }
                    case MSG_RECONNECT: {
                        checkPermissionAndConnect();
                        break;
                    }
                    case MSG_CONNECT_SUCCESS: {
                        onGattConnected(gatt);
                        // Refilling from pipeQueue makes every connection, reconnections included,
                        // initialise each registered pipe again in registration order.
                        pendingPipeQueue.clear();
                        pendingPipeQueue.addAll(pipeQueue);
                        connectNextPipe(gatt);
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    public State getState() {
        return state;
    }

    public void connect(IConnectCallback callback) {
        closed = false;
        retryCount = maxRetry;
        connectCallback = callback;
        state = State.CONNECT_PROCESS;
        Logc.e("kai:--------first connect-------");
        notifyConnectState(ConnectState.UNCONNECTED);
        checkPermissionAndConnect();
    }

    public void connect(IConnectCallback callback, int timeout) {
        closed = false;
        retryCount = maxRetry;
        connectCallback = callback;
        state = State.CONNECT_PROCESS;
        // The timeout is set on the shared ViseBluetooth instance; zero or a negative value leaves
        // its current setting.
        if (timeout > 0) {
            ViseBluetooth.getInstance().setConnectTimeout(timeout);
        }
        Logc.e("kai:--------first connect-------");
        notifyConnectState(ConnectState.UNCONNECTED);
        checkPermissionAndConnect();
    }

    protected void reconnect() {
        // Ignored while a connection is being made or is up, so repeated calls start at most one
        // attempt.
        if (state == State.CONNECT_PROCESS || state == State.CONNECT_SUCCESS) {
            return;
        }
        state = State.CONNECT_PROCESS;
        Logc.e("kai:--------reconnect----------");
        notifyConnectState(ConnectState.UNCONNECTED);
        closed = false;
        checkPermissionAndConnect();
    }

    @TargetApi(18)
    public void disconnect() {
        // Only starts the teardown. closed makes onDisconnect report to the caller, close gatt and
        // remove the device once the link drops.
        closed = true;
        if (gatt != null) {
            gatt.disconnect();
        }
        ViseBluetooth.getInstance().stopScan();
    }

    public void removeDevice() {
        BluetoothDeviceManager.getInstance().disconnect(deviceAddress);
    }

    /**
     * 设置监听管道
     * @param name
     * @param pipe
     * @return
     */
    public boolean addPipe(String name, Pipe pipe) {
        // A pipe is refused when its name is taken or an equal pipe is already registered. A pipe
        // added while connected is first initialised on the next connection.
        if (pipeMap.containsKey(name) || pipeMap.containsValue(pipe)) {
            return false;
        } else {
            pipeQueue.add(pipe);
            pipeMap.put(name, pipe);
            return true;
        }
    }

    @TargetApi(18)
    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        if (closed) {
            gatt.disconnect();
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                // An MTU is requested only when setMtu stored a positive value on API 21 or later.
                if (mtu > 0) {
                    gatt.requestMtu(mtu);
                }
            }

            retryCount = maxRetry;
            this.gatt = gatt;
            // Pipe setup is handed to the handler, so it runs on the handler's thread rather than
            // on the thread delivering this callback.
            handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
        }
    }

    protected void onGattConnected(BluetoothGatt gatt) {

    }

    @Override
    public void onConnectFailure(BleException exception) {
        Logc.e("kai:--------connect fail-------" + exception.getDescription());
        state = State.DISCONNECT;
        // && binds tighter than ||, so this branch runs while retries remain on an open device, or
        // whenever no connect callback is set. With a callback set, a closed device or an
        // exhausted budget goes to the else branch. Example: with maxRetry 3, the first three
        // failures retry, leaving retryCount at 2, 1 and 0, and the fourth failure reports
        // onDisconnect and CONNECT_FAILURE.
        if (!closed && retryCount > 0 || connectCallback == null) {
            if (retryCount > 0) {
                retryCount--;
                handler.sendEmptyMessage(MSG_RETRY_CONNECT);
            } else {
                if (connectCallback != null) {
                    onInitFailed(exception.getDescription());
                }
                removeDevice();
                notifyConnectState(ConnectState.CONNECT_FAILURE);
            }
        } else {
            connectCallback.onDisconnect(deviceAddress);
            removeDevice();
            notifyConnectState(ConnectState.CONNECT_FAILURE);
        }
    }

    @TargetApi(18)
    @Override
    public void onDisconnect(final String address) {
        // close gatt
        if (closed && connectCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectCallback.onDisconnect(address);
                    removeDevice();
                    notifyConnectState(ConnectState.CONNECT_FAILURE);
                }
            });
            if (gatt != null) {
                gatt.close();
            }
            Logc.e("kai:--------gatt close-------" + retryCount);
        }
        Logc.e("kai:--------disconnect-------" + retryCount);

        // Pipes are reset so that each starts from scratch at its next init.
        for (Pipe pipe : pipeQueue) {
            pipe.reset();
        }
        state = State.DISCONNECT;
        // Pre-decrement: after a successful link retryCount equals maxRetry, so with 3 the first
        // drop leaves 2 and retries. Once the decrement reaches 0, the caller gets onDisconnect
        // and CONNECT_FAILURE instead.
        if (--retryCount > 0) {
            handler.sendEmptyMessage(MSG_RETRY_CONNECT);
        } else {
            // A requested disconnect was already reported above, so returning here avoids a second
            // report.
            if (connectCallback == null || closed) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectCallback.onDisconnect(address);
                    removeDevice();
                    notifyConnectState(ConnectState.CONNECT_FAILURE);
                }
            });
        }
    }

    public void notifyDenied(final String description) {
        // Only callbacks that implement IDeviceConnectCallback hear about denied permissions; a
        // plain IConnectCallback gets nothing.
        if (connectCallback != null && connectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) connectCallback).onDenied(description);
                }
            });
        }
    }

    protected void connectNextPipe(final BluetoothGatt gatt) {
        // An empty queue also covers a device with no registered pipes, which is reported
        // connected right after the link comes up.
        if (pendingPipeQueue.isEmpty()) {
            state = State.CONNECT_SUCCESS;
            notifyConnectState(ConnectState.CONNECTED);
            // During this one-second wait the state is already CONNECT_SUCCESS and isConnected
            // returns true before the caller's onConnectSuccess runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connectCallback != null) {
                        ViseBluetooth.getInstance().removeTimeout();
                        if (!closed) {
                            connectCallback.onConnectSuccess(gatt, 0);
                        }
                    }
                }
            }, 1000);
        } else {
            // The pipe gets this object as its InitCallBack. The chain advances only when the pipe
            // calls onPipeReady, which sends MSG_CONNECT_GATT back here.
            pendingPipeQueue.poll().init(gatt, this);
        }
    }

    @Override
    public void onPipeReady(Pipe pipe) {
        handler.sendEmptyMessage(MSG_CONNECT_GATT);
    }

    @Override
    public void onInitFailed(final String description) {
        // Reports the failure to the connect callback but does not advance pendingPipeQueue, so no
        // pipe after a failed one is initialised.
        handler.post(new Runnable() {

            @Override
            public void run() {
	            connectCallback.onConnectFailure(new InitiatedException()
			            .setDescription(description));
            }
        });
    }

    public boolean isConnected() {
        return state == State.CONNECT_SUCCESS;
    }

    @NonNull
    public String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean addCmd(CmdInfo cmd) {
        // Rejects a command already in the list by equals, and any command without a callback.
        if (cmdList.contains(cmd) || cmd.getCallback() == null) {
            return false;
        } else {
            cmdList.add(cmd);
            return true;
        }
    }

    public abstract void writeCmd(CmdInfo cmd);

    public abstract void readCmd(CmdInfo cmd);

    @TargetApi(18)
    public BluetoothDevice getBluetoothDevice() {
        // Null until a successful link has stored a gatt.
        return gatt != null ? gatt.getDevice() : null;
    }

    public BaseBluetoothDevice setMaxRetry(int maxRetry) {
        // Negative values fall back to 3. A value of 0 is kept, and it means the first failure
        // with a connect callback set is reported at once. The new value takes effect at the next
        // connect or successful link, where retryCount is copied from it.
        this.maxRetry = maxRetry < 0 ? DEFAULT_RETRY_COUNT : maxRetry;
        return this;
    }

    public BaseBluetoothDevice setConnectStatusCallback(IConnectStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        return this;
    }

    private void checkPermissionAndConnect() {
        // 注册权限回调
        PermissionCheck.getInstance().registerOnceListener("bluetooth_deny",
                new Action1<Object>() {
                    @Override
                    public void call(Object s) {
                        notifyDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_bluetooth_deny_permission));
                    }
                });
        PermissionCheck.getInstance().registerOnceListener("defy_open_bluetooth",
                new Action1<Object>() {
                    @Override
                    public void call(Object s) {
                        notifyDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_bluetooth_deny_permission));
                    }
                });
        PermissionCheck.getInstance().registerOnceListener("defy_open_gps",
                new Action1<Object>() {
                    @Override
                    public void call(Object s) {
                        notifyDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_deny_gps_permission));
                    }
                });
        PermissionCheck.getInstance().registerOnceListener("bluetooth_ready",
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        notifyConnectState(ConnectState.CONNECTING);
                        // This listener is the only place in this class that opens the GATT link.
                        ViseBluetooth.getInstance().connect(deviceAddress, false, BaseBluetoothDevice.this);
                    }
                });
        // The request is made after the listeners are in place, so its outcome can reach them.
        PermissionCheck.getInstance().requestLocationPermission();
    }

    private void notifyReconnect() {
        if (connectCallback != null && connectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) connectCallback).onReconnect(deviceAddress);
                }
            });
        }
    }

    public void notifyReady() {
        if (connectCallback != null && connectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) connectCallback).onReady();
                }
            });
        }
        // The READY status goes to the status callback whether or not the connect callback can
        // receive onReady.
        notifyConnectState(ConnectState.READY);
    }

    public void setMtu(int mtu) {
        // The value is stored and requested only on API level 21 and above. Below 21 the call
        // has no effect, so onConnectSuccess requests no MTU.
        if (Build.VERSION.SDK_INT >= 21) {
            // With a live gatt the request goes out now, and the stored value is requested again
            // on every later onConnectSuccess.
            if (gatt != null) {
                gatt.requestMtu(mtu);
            }
            this.mtu = mtu;
        }

    }

    private void notifyConnectState(ConnectState state) {
        // Listeners receive state.getCode() rather than the enum; nothing is sent when no status
        // callback is set.
        if (statusCallback != null && state != null) {
            statusCallback.onStatusChanged(state.getCode());
        }
    }
}
