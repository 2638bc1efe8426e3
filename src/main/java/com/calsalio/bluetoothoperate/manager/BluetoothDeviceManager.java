/*
 * Keeps one manager per process that registers Bluetooth device states by device address, connects
 * them, and runs commands on worker threads once a device is connected. init must run before
 * getContext can return anything. connect registers a state and starts the device connection with
 * this manager as its connect callback, so the onConnect* methods forward each outcome to the
 * registered callback. On success the connected device is handed to a worker waiting in
 * awaitDevice through the lock object. execute and executeFeedback each start a thread that waits
 * for the device and then writes or reads the command, while receive passes incoming data to the
 * device's addCmd.
 */
package com.calsalio.bluetoothoperate.manager;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdIndexConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.log.Logc;

import java.util.HashMap;

public class BluetoothDeviceManager implements IConnectCallback {

    /**
     * volatile so that getInstance's unlocked first check never sees a reference to a partly built
     * manager.
     */
    private static volatile BluetoothDeviceManager instance = null;

    /**
     * Static and shared by every caller, keyed by device address; connect adds an entry only for a
     * new address, and only disconnect removes one.
     */
    private static HashMap<String, BluetoothDeviceState> deviceStates = new HashMap<>();

    private Context context;

    private BaseBluetoothDevice currentDevice;

    private BluetoothDeviceManager() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static BluetoothDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Throws until init has stored a context.
     */
    public Context getContext() {
        if (context == null) {
            throw new NullPointerException("Please init bluetooth sdk");
        }
        return context;
    }

    /**
     * 如果用蓝牙模块那就初始化
     *
     * @param context
     */
    public void init(final Context context) {
        // Keeps the application context rather than the one passed in, since this singleton lives
        // as long as the process.
        this.context = context.getApplicationContext();
        PermissionCheck.init(context);
        ViseBluetooth.getInstance().init(context.getApplicationContext());

    }



    //建立连接的状态
    BluetoothDeviceState currentState;

    /**
     * 链接设备
     * 判断链接状态
     * 再做其他的操作
     *
     * @param bluetoothDeviceState
     */
    public void connect(final BluetoothDeviceState bluetoothDeviceState) {
        // A null state is ignored. validate throws before anything is registered if the device or
        // connect callback is missing, and currentState is replaced even when the address is
        // already known.
        if (bluetoothDeviceState != null) {
            this.currentState = bluetoothDeviceState;
            bluetoothDeviceState.validate();
            // A repeated address only logs, and the state first registered under it stays in the
            // map.
            if (!deviceStates.containsKey(bluetoothDeviceState.getDevice().getDeviceAddress())) {
                deviceStates.put(bluetoothDeviceState.getDevice().getDeviceAddress(), bluetoothDeviceState);
                // A timeout of 0 falls back to 20 * 1000 = 20000; any other value, negative
                // included, is passed through unchanged.
                int timeOut = bluetoothDeviceState.getTimeout();
                if (timeOut != 0) {
                    ViseBluetooth.getInstance().setConnectTimeout(timeOut);
                } else {
                    ViseBluetooth.getInstance().setConnectTimeout(20 * 1000);
                }
                // Sets the retry count and status callback on the device, then connects with this
                // manager as the IConnectCallback, so the result comes back through
                // onConnectSuccess or onConnectFailure.
                bluetoothDeviceState.getDevice().setMaxRetry(bluetoothDeviceState.getConnectRetry()).setConnectStatusCallback(bluetoothDeviceState.getStatusCallback()).connect(this);
            } else {
                Logc.d("device connected already");
            }
        }
    }

    /**
     * Each field holds only the latest thread of its kind. The thread that waits in awaitDevice
     * may be an older one, so failure and disconnect interrupt waitingThread too.
     */
    private Thread commandThread;
    private Thread feedbackThread;
    /**
     * volatile because awaitDevice sets it on a worker thread while the connection callbacks read
     * it on another.
     */
    private volatile Thread waitingThread;

    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        // Forwards to currentState, the state most recently passed to connect, rather than looking
        // the device up by address.
        if (currentState != null && currentState.getConnectCallback() != null) {
            currentState.getConnectCallback().onConnectSuccess(gatt, status);
        }

        // A separate thread takes the lock, stores currentState's device and calls notify, which
        // wakes one thread waiting in awaitDevice's loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    currentDevice = currentState.getDevice();
                    lock.notify();
                }
            }
        }).start();
    }

    @Override
    public void onConnectFailure(BleException exception) {
        if (currentState != null && currentState.getConnectCallback() != null) {
            currentState.getConnectCallback().onConnectFailure(exception);
        }
        // A worker interrupted while blocked in awaitDevice gets null back and skips its write or
        // read.
        if (commandThread != null) {
            commandThread.interrupt();
        }
        if (feedbackThread != null) {
            feedbackThread.interrupt();
        }
        if (waitingThread != null) {
            waitingThread.interrupt();
        }
    }

    @Override
    public void onDisconnect(String address) {
        if (currentState != null && currentState.getConnectCallback() != null) {
            currentState.getConnectCallback().onDisconnect(address);
        }
        if (commandThread != null) {
            commandThread.interrupt();
        }
        if (feedbackThread != null) {
            feedbackThread.interrupt();
        }
        if (waitingThread != null) {
            waitingThread.interrupt();
        }
    }

    /**
     * device connect state
     */
    public boolean isConnected(String macAddress) {
        // An unknown address gives false, and so does a registered device that reports it is not
        // connected.
        BluetoothDeviceState state = deviceStates.get(macAddress);
        return state != null && state.getDevice().isConnected();
    }

    /**
     * mark all the devices as disconnected and notify their callbacks
     */
    public static void disconnectAll() {
        // Only sets the state flag and fires each callback once per call for devices not already
        // DISCONNECT; it neither calls device.disconnect nor removes map entries.
        for (BluetoothDeviceState deviceState : deviceStates.values()) {
            if (deviceState.getState() != State.DISCONNECT) {
                deviceState.setState(State.DISCONNECT);
                deviceState.getConnectCallback().onDisconnect(deviceState.getDevice().getDeviceAddress());
            }
        }
    }

    /**
     * disconnect the target device
     */
    public void disconnect(String macAddress) {
        // An unknown address does nothing; removing the entry lets a later connect for the same
        // address register and connect again.
        BaseBluetoothDevice device = getDevice(macAddress);
        if (device != null) {
            device.disconnect();
            deviceStates.remove(macAddress);
        }
    }

    /**
     * get the target device
     */
    public BaseBluetoothDevice getDevice(String macAddress) {
        // Returns null when no state is registered for the address.
        return deviceStates.get(macAddress) != null ? deviceStates.get(macAddress).getDevice() : null;
    }


    /**
     * 执行响应的指令
     *
     * @param info
     */
    public void execute(final CmdInfo info) {
        // validateBasic checks only the address and callback, so a cmd of 0 is allowed here. Each
        // call replaces commandThread, so only the newest command thread is interrupted on failure
        // or disconnect.
        info.validateBasic();
        commandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBluetoothDevice device = awaitDevice(info.getMacAddress());
                // interrupted while waiting for the connection
                if (device != null) {
                    device.writeCmd(info);
                }
            }
        });
        commandThread.start();
    }

    /**
     * 执行响应的指令
     *
     * @param info
     */
    public void executeFeedback(final CmdInfo info) {
        // validateCmd also rejects a cmd of 0, unlike execute.
        info.validateCmd();
        feedbackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBluetoothDevice device = awaitDevice(info.getMacAddress());
                // interrupted while waiting for the connection
                if (device != null) {
                    device.readCmd(info);
                }
            }
        });
        feedbackThread.start();
    }


    /**
     * Zero-length array used only as the monitor for the device handover between onConnectSuccess
     * and awaitDevice.
     */
    byte[] lock = new byte[0];

    /**
     * Synchronized, so only one command or feedback thread waits at a time. Returns null if
     * interrupted before a device arrives, or at once if no device is registered under the address.
     */
    private synchronized BaseBluetoothDevice awaitDevice(String macAddress) {
        waitingThread = Thread.currentThread();
        // For an already connected device currentDevice is set at once, so the wait loop below
        // exits without waiting.
        if (isConnected(macAddress)) {
            currentDevice = deviceStates.get(macAddress).getDevice();
        } else {
            // Cleared so the loop waits for the device that onConnectSuccess hands over.
            currentDevice = null;
            if (!deviceStates.containsKey(macAddress)) {
                return null;
            }
            // Makes this entry currentState, so the next onConnectSuccess hands over its device;
            // since the address is already in the map, connect only logs and does not call the
            // device's connect.
            connect(deviceStates.get(macAddress));
        }
        try {
            // The loop re-checks after each wakeup, so a notify that leaves currentDevice null
            // keeps waiting. The check runs under the lock, so a handover between check and wait
            // is not lost.
            synchronized (lock) {
                while (currentDevice == null) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
        }
        // Cleared so that a later failure or disconnect does not interrupt a thread that is no
        // longer waiting.
        waitingThread = null;
        return currentDevice;
    }


    /**
     * 收到设备发过来的数据
     *
     * @param info
     */
    public void receive(CmdInfo info) {
        // Data with a null or unregistered address is dropped without notice.
        if (info.getMacAddress() != null) {
            BluetoothDeviceState state = deviceStates.get(info.getMacAddress());
            if (state != null) {
                state.getDevice().addCmd(info);
            }
        }
    }


    // ********************** 下面为接口示例 ****************************************

    public void readDeviceInfo(String macAddress, IBleCallback<HetOpenPlatformCmdInfo> callback) {
        // Goes through the feedback path, so the device reads rather than writes; DEVICE_INFO_1011
        // is nonzero and passes validateCmd.
        executeFeedback(new HetOpenPlatformCmdInfo(callback).setMacAddress(macAddress).setCmd(CmdIndexConstant.DeviceInfoConstant.DEVICE_INFO_1011));
    }

    public void sendData(String macAddress, IBleCallback<HetOpenPlatformCmdInfo> callback) {
        execute(new HetOpenPlatformCmdInfo(callback).setMacAddress(macAddress).setCmd(CmdIndexConstant.CMD_55));
    }

    public void queryStatus(String macAddress, IBleCallback<HetOpenPlatformCmdInfo> callback) {
        execute(new HetOpenPlatformCmdInfo(callback).setMacAddress(macAddress).setCmd(CmdIndexConstant.CMD_34));
    }

    public void readHistory(String macAddress, IBleCallback<HetOpenPlatformCmdInfo> callback, IHetHistoryListener listener) {
        // The history listener travels as the command's extra object to whatever handles CMD_49 on
        // the device.
        execute(new HetOpenPlatformCmdInfo(callback).setMacAddress(macAddress).setCmd(CmdIndexConstant.CMD_49).setExtra(listener));
    }
}
