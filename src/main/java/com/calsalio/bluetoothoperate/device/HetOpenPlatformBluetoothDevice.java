/*
 * Drives one BLE device over a framed command protocol. After GATT discovery, onGattConnected maps
 * the known services and characteristics to named read, write and notify/indicate pipes. Outgoing
 * commands are assembled into frames, passed to the parser's encode and queued on the DATA_OUT
 * pipe. They are tracked in sentPackets, whose reply timeout starts only after the write succeeds.
 * Frames from the indicate pipe are unpacked in onSuccess, answered if they are handshake or
 * code-65 requests, matched to waiting packets, and passed to receive callbacks, cmdList listeners
 * and the history proxy. Commands issued while disconnected wait in pending lists until pipes are
 * set up again, or fail on init failure.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.common.CmdConstant.HetCmdConstant;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.CmdPacket;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.pipe.NotifyIndicatePipe;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;
import com.calsalio.bluetoothoperate.pipe.WritePipe;
import com.calsalio.bluetoothoperate.proxy.HetHistoryProxy;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

public class HetOpenPlatformBluetoothDevice extends BaseBluetoothDevice implements IBleCallback<byte[]> {
    /**
     * Keys into pipeMap. Each read key pairs with a code in readCmd: 0x3F3 reads BATTERY, and so
     * on up to 0x3FC for PNP_ID.
     */
    public static final String BATTERY = "battery";

    public static final String SYSTEM_ID = "systemId";
    public static final String MODEL_NUMBER = "modelNumber";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String FIRMWARE_REVISION = "firmwareRevision";
    public static final String HARDWARE_REVISION = "hardwareRevision";
    public static final String SOFTWARE_REVISION = "softwareRevision";
    public static final String MANUFACTURE_NAME = "manufactureName";
    public static final String CERTIFICATION = "certification";
    public static final String PNP_ID = "pnpId";

    /**
     * Keys for the pipes of the data service. DATA_OUT carries every outgoing frame, DATA_INDICATE
     * feeds this object's onSuccess, and POWER_NOTIFY feeds powerNotifyCallback.
     */
    public static final String DATA_OUT = "dataOut";
    public static final String DATA_NOTIFY = "dataNotify";
    public static final String POWER_NOTIFY = "powerNotify";
    public static final String DATA_INDICATE = "dataIndicate";
    /**
     * Set and cleared from outside by setHistoryProxy and clearHistoryProxy. While it is set,
     * sendPacket pauses it around commands, and handleReceived passes it frames only when no
     * command awaits a reply.
     */
    private HetHistoryProxy history;
    /**
     * list can have multiple listeners
     */
    private ArrayList<IReceiveCallback<HetOpenPlatformCmdInfo>> receiveCallbacks = new ArrayList<>();

    /**
     * The what value for timeout messages; msg.obj holds the CmdPacket that timed out.
     */
    private static final int MSG_TIMEOUT = 1;
    /**
     * Packets awaiting a reply frame. sendPacket adds only packets that have a callback and a
     * positive timeout. handleReceived, the timeout handler and writeCallback remove them. A
     * copy-on-write list lets handleReceived remove entries while iterating, because its iterator
     * walks a snapshot.
     */
    private CopyOnWriteArrayList<CmdPacket> sentPackets = new CopyOnWriteArrayList<>();

    /**
     * Commands and reads issued while disconnected. connectNextPipe flushes both, writes first,
     * and failPendingCommands fails and empties them.
     */
    private ArrayList<CmdPacket> pendingWrites = new ArrayList<>();
    private ArrayList<CmdPacket> pendingReads = new ArrayList<>();

    /**
     * Runs on the looper of the thread that constructs the device. A timeout reports a
     * TimeoutException, tagged with the command, to the packet's callback and drops the packet, so
     * a later reply with that code matches nothing. Reply callbacks and cmdList callbacks are
     * posted here too, so they all run on this one thread.
     */
    private Handler timeoutHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    CmdPacket packet = (CmdPacket) msg.obj;

                    packet.getCallback().onFailure(new TimeoutException().setTag(packet.getCmdInfo()));
                    sentPackets.remove(packet);
                    break;
            }
        }
    };

    /**
     * Set as the callback of every frame sendCommand writes. The caller's own callback stays in
     * the CmdPacket and hears only of the final reply, a timeout or a write failure.
     */
    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo data, int extra) {
            byte[] cmdCode = new byte[2];
            byte[] raw = (byte[]) data.getTag();
            // Frames shorter than seven bytes arm no timeout and trigger nothing. A successful
            // write of a handshake reply (responseCode32) marks the device ready. A code-65 reply
            // may resume a paused history read.
            if (raw.length >= 7) {
                // the command code sits at offset 4 of the assembled frame
                System.arraycopy(raw, 4, cmdCode, 0, 2);
                if (Arrays.equals(cmdCode, CmdConstant.HetCmdConstant.responseCode32)) {
                    HetOpenPlatformBluetoothDevice.this.notifyReady();
                }
                if (Arrays.equals(cmdCode, CmdConstant.HetCmdConstant.responseCode65)) {
                    HetOpenPlatformBluetoothDevice.this.resumeHistory();
                }

                // The two code bytes are read big-endian, so bytes 0x00 0x23 would give 35. Each
                // tracked packet with that code has its timeout armed now, counting from write
                // completion rather than from enqueue. The Message is kept on the packet so
                // handleReceived can cancel it. Iteration stops at the first packet with a
                // negative timeout.
                int intCmdCode = ConvertUtil.bytesToIntBigEndian(cmdCode);
                for (CmdPacket packet : sentPackets) {
                    if (packet.getTimeout() < 0) {
                        break;
                    }
                    if (packet.getCmdInfo().getCmd() == intCmdCode) {
                        Message msg = new Message();
                        msg.what = MSG_TIMEOUT;
                        msg.obj = packet;
                        packet.setMessage(msg);
                        timeoutHandler.sendMessageDelayed(msg, packet.getTimeout());
                    }
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {
            // The exception tag must be the CmdInfo that failed to write. Only the first tracked
            // packet with that code is failed and removed; commands that were never tracked are
            // not reported here.
            int cmd = ((CmdInfo) exception.getTag()).getCmd();
            for (CmdPacket packet : sentPackets) {
                if (packet.getCmdInfo().getCmd() == cmd) {
                    packet.getCallback().onFailure(exception);
                    sentPackets.remove(packet);
                    break;
                }
            }
        }
    };

    /**
     * Battery-level notifications. Only one-byte payloads are used. Each becomes a CmdInfo with
     * code 0x3F3, the code readCmd uses for battery reads, so cmdList entries registered for that
     * code also see pushed levels. The raw byte goes to the hook as received data.
     */
    private IBleCallback<byte[]> powerNotifyCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(byte[] data, int extra) {
            if (data.length == 1) {
                CmdInfo cmdInfo = new CmdInfo();
                cmdInfo.setData(data.clone());
                cmdInfo.setExtra(data.clone());
                cmdInfo.setCmd(0x3F3);
                HetOpenPlatformBluetoothDevice.this.notifyCmdListeners(cmdInfo);
                HetOpenPlatformBluetoothDevice.this.hookRawData(data);
            }
        }

        @Override
        public void onFailure(BleException exception) {

        }
    };

    /**
     * The parser is built with a null argument. handleReceived installs a crypt on it during the
     * handshake.
     */
    public HetOpenPlatformBluetoothDevice(@NonNull String deviceMac) {
        super(deviceMac);
        parser = new HetOpenPlatformParser(null);
    }

    @Override
    protected void onGattConnected(BluetoothGatt gatt) {
        // Service UUIDs are cut to their 16-bit short form:
        // "0000180f-0000-1000-8000-00805f9b34fb".substring(4, 8) gives "180f". 180f and 180a are
        // the standard Battery and Device Information services, and ff12 holds the command
        // characteristics. Other services are ignored.
        List<BluetoothGattService> gattServices = gatt.getServices();
        if (gattServices != null) {
            for (int i = 0, size = gattServices.size(); i < size; i++) {
                BluetoothGattService gattService = gattServices.get(i);
                String serviceUuid = gattService.getUuid().toString();
                if (serviceUuid != null && serviceUuid.length() >= 32) {
                    serviceUuid = serviceUuid.substring(4, 8).toLowerCase();
                }
                switch (serviceUuid) {
                    case "ff12":
                        handleDataService(gattService);
                        break;
                    case "180f":
                        handleBatteryService(gattService);
                        break;
                    case "180a":
                        handleDeviceInfoService(gattService);
                        break;
                }
            }
        }

    }

    /**
     * Registers one ReadPipe for each standard Device Information characteristic that is present,
     * keyed by the constants above. A characteristic the device lacks leaves its key unmapped, so
     * readCharacteristic gets a null pipe and readPacket does nothing.
     */
    private void handleDeviceInfoService(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
        if (characteristicList != null) {
            String serviceId = service.getUuid().toString();
            for (int i = 0, size = characteristicList.size(); i < size; i++) {
                BluetoothGattCharacteristic characteristic = characteristicList.get(i);
                String characteristicId = characteristic.getUuid().toString();
                String shortId;
                if (characteristicId != null && characteristicId.length() >= 32) {
                    shortId = characteristicId.substring(4, 8).toLowerCase();
                } else {
                    shortId = characteristicId;
                }
                switch (shortId) {
                    case "2a23":
                        addPipe(SYSTEM_ID, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a24":
                        addPipe(MODEL_NUMBER, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a25":
                        addPipe(SERIAL_NUMBER, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a26":
                        addPipe(FIRMWARE_REVISION, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a27":
                        addPipe(HARDWARE_REVISION, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a28":
                        addPipe(SOFTWARE_REVISION, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a29":
                        addPipe(MANUFACTURE_NAME, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a2a":
                        addPipe(CERTIFICATION, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "2a50":
                        addPipe(PNP_ID, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                }
            }
        }
    }

    /**
     * The battery level characteristic (2a19) gets two pipes. One is a ReadPipe for explicit
     * reads. The other is a NotifyIndicatePipe on its standard 0x2902 client configuration
     * descriptor, which feeds powerNotifyCallback.
     */
    private void handleBatteryService(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
        if (characteristicList != null) {
            String serviceId = service.getUuid().toString();
            for (int i = 0, size = characteristicList.size(); i < size; i++) {
                BluetoothGattCharacteristic characteristic = characteristicList.get(i);
                String characteristicId = characteristic.getUuid().toString();
                String shortId;
                if (characteristicId != null && characteristicId.length() >= 32) {
                    shortId = characteristicId.substring(4, 8).toLowerCase();
                } else {
                    shortId = characteristicId;
                }
                switch (shortId) {
                    case "2a19":
                        addPipe(BATTERY, new ReadPipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        NotifyIndicatePipe powerNotify = new NotifyIndicatePipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId).setDescriptorUuid("00002902-0000-1000-8000-00805f9b34fb"), false);
                        powerNotify.addCallback(powerNotifyCallback);
                        addPipe(POWER_NOTIFY, powerNotify);
                        break;
                }
            }
        }

    }

    /**
     * ff01 takes every outgoing frame. Only ff03's pipe gets this object as its callback, so
     * incoming protocol frames reach onSuccess through it. ff02 gets a pipe with no callback added
     * here.
     */
    private void handleDataService(BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
        if (characteristicList != null) {
            String serviceId = service.getUuid().toString();

            for (int i = 0, size = characteristicList.size(); i < size; i++) {
                BluetoothGattCharacteristic characteristic = characteristicList.get(i);
                String characteristicId = characteristic.getUuid().toString();
                String shortId;
                if (characteristicId != null && characteristicId.length() >= 32) {
                    shortId = characteristicId.substring(4, 8).toLowerCase();
                } else {
                    shortId = characteristicId;
                }
                switch (shortId) {
                    case "ff01":
                        addPipe(DATA_OUT, new WritePipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId)));
                        break;
                    case "ff02":
                        addPipe(DATA_NOTIFY, new NotifyIndicatePipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId).setDescriptorUuid("00002902-0000-1000-8000-00805f9b34fb"), false));
                        break;
                    case "ff03":
                        NotifyIndicatePipe notifyIndicatePipe = new NotifyIndicatePipe(new UuidPacket().setServiceUuid(serviceId).setCharacteristicUuid(characteristicId).setDescriptorUuid("00002902-0000-1000-8000-00805f9b34fb"), true);
                        notifyIndicatePipe.addCallback(this);
                        addPipe(DATA_INDICATE, notifyIndicatePipe);
                        break;
                }
            }
        }
    }

    /**
     * Dispatches public command codes to their senders; codes not listed are ignored and no
     * callback is called. Code 49 sends no frame here. It starts a history read, using the
     * manager's context, and only when the extra is an IHetHistoryListener.
     */
    @Override
    public void writeCmd(CmdInfo cmdInfo) {
        switch (cmdInfo.getCmd()) {
            case 34:
                handleCode34(cmdInfo);
                break;
            case 35:
                handleTimeSync(cmdInfo);
                break;
            case 49:
                if (cmdInfo.getExtra() instanceof IHetHistoryListener) {
                    HetOpenPlatformBluetoothDevice.this.readHistory(BluetoothDeviceManager.getInstance().getContext(), (IHetHistoryListener) cmdInfo.getExtra());
                }
                break;
            case 50:
                handleCode50(cmdInfo);
                break;
            case 53:
                handleCode53(cmdInfo);
                break;
            case 55:
                handleCode55(cmdInfo);
                break;
            case 64:
                handleCode64(cmdInfo);
                break;
        }
    }

    @Override
    public void readCmd(CmdInfo cmdInfo) {
        // Each read code selects the pipe key of one characteristic; any other code does nothing.
        switch (cmdInfo.getCmd()) {
            case 0x3F3:
                cmdInfo.setCmd(0x3F3);
                readBattery(cmdInfo);
                break;
            case 0x3F4:
                cmdInfo.setCmd(0x3F4);
                readSystemId(cmdInfo);
                break;
            case 0x3F5:
                cmdInfo.setCmd(0x3F5);
                readModelNumber(cmdInfo);
                break;
            case 0x3F6:
                cmdInfo.setCmd(0x3F6);
                readSerialNumber(cmdInfo);
                break;
            case 0x3F7:
                cmdInfo.setCmd(0x3F7);
                readFirmwareRevision(cmdInfo);
                break;
            case 0x3F8:
                cmdInfo.setCmd(0x3F8);
                readHardwareRevision(cmdInfo);
                break;
            case 0x3F9:
                cmdInfo.setCmd(0x3F9);
                readSoftwareRevision(cmdInfo);
                break;
            case 0x3FA:
                cmdInfo.setCmd(0x3FA);
                readManufactureName(cmdInfo);
                break;
            case 0x3FB:
                cmdInfo.setCmd(0x3FB);
                readCertification(cmdInfo);
                break;
            case 0x3FC:
                cmdInfo.setCmd(0x3FC);
                readPnpId(cmdInfo);
                break;
        }
    }

    /**
     * Each reader below needs a callback on cmdInfo; see readCharacteristic.
     */
    public void readBattery(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, BATTERY);
    }

    public void readSystemId(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, SYSTEM_ID);
    }

    public void readModelNumber(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, MODEL_NUMBER);
    }

    public void readSerialNumber(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, SERIAL_NUMBER);
    }

    public void readFirmwareRevision(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, FIRMWARE_REVISION);
    }

    public void readHardwareRevision(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, HARDWARE_REVISION);
    }

    public void readSoftwareRevision(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, SOFTWARE_REVISION);
    }

    public void readManufactureName(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, MANUFACTURE_NAME);
    }

    public void readCertification(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, CERTIFICATION);
    }

    public void readPnpId(CmdInfo cmdInfo) {
        readCharacteristic(cmdInfo, PNP_ID);
    }

    /**
     * A null context is only logged. The proxy is built with this device and started at once, but
     * it is not stored in the history field here.
     */
    public void readHistory(Context context, IHetHistoryListener listener) {
        if (context == null) {
            Logc.e("this context  must not be null!");
            return;
        }
        new HetHistoryProxy(context, this, listener).start();
    }

    /**
     * Unlike sendCommand, this method and the two senders below build and enqueue the frame
     * directly. No CmdPacket is tracked, no timeout is armed and nothing waits for a reconnect.
     * The caller's callback is the write callback, so writeCallback's ready and resume checks do
     * not run. The DATA_OUT pipe must already exist. This frame carries an empty payload.
     */
    public void queryDeviceInfo(IBleCallback<CmdInfo> writeCallback) {
        if (writeCallback == null) {
            Logc.e("this sendCallback is null!");
            return;
        }
        WritePipe writePipe = (WritePipe) pipeMap.get(HetOpenPlatformBluetoothDevice.DATA_OUT);
        byte[] assembleBytes = new HetCmdAssemble.Builder()
                .commandFlag(HetCmdConstant.responseCode48)
                .data(new byte[0])
                .assemble();
        CmdInfo hetInfo = new HetOpenPlatformCmdInfo();
        hetInfo.setCallback(writeCallback);
        hetInfo.setTag(assembleBytes);
        ((HetOpenPlatformParser) parser).encode(hetInfo);
        hookData(hetInfo, HetCmdConstant.responseCode48);
        writePipe.enqueue(hetInfo);
    }

    /**
     * Sends caller-supplied bytes under responseCode49, using the same direct path as
     * queryDeviceInfo.
     */
    public void sendCode49(IBleCallback<CmdInfo> writeCallback, byte[] data) {
        if (writeCallback == null) {
            Logc.e("this writeCallback is null!");
            return;
        }
        WritePipe writePipe = (WritePipe) pipeMap.get(HetOpenPlatformBluetoothDevice.DATA_OUT);
        byte[] assembleBytes = new HetCmdAssemble.Builder()
                .commandFlag(HetCmdConstant.responseCode49)
                .data(data)
                .assemble();
        CmdInfo hetInfo = new HetOpenPlatformCmdInfo();
        hetInfo.setCallback(writeCallback);
        hetInfo.setTag(assembleBytes);
        ((HetOpenPlatformParser) parser).encode(hetInfo);
        hookData(hetInfo, HetCmdConstant.responseCode49);
        writePipe.enqueue(hetInfo);
    }

    /**
     * Same direct path under responseCode57. The data is assembled into the frame before the
     * parser's encode.
     */
    public void sendCode57(IBleCallback<CmdInfo> writeCallback, byte[] data) {
        if (writeCallback == null) {
            Logc.e("this writeCallback is null!");
            return;
        }
        WritePipe writePipe = (WritePipe) pipeMap.get(HetOpenPlatformBluetoothDevice.DATA_OUT);
        byte[] assembleBytes = new HetCmdAssemble.Builder()
                .commandFlag(HetCmdConstant.responseCode57)
                .data(data)
                .assemble();
        CmdInfo hetInfo = new HetOpenPlatformCmdInfo();
        hetInfo.setCallback(writeCallback);
        hetInfo.setTag(assembleBytes);
        ((HetOpenPlatformParser) parser).encode(hetInfo);
        hookData(hetInfo, HetCmdConstant.responseCode57);
        writePipe.enqueue(hetInfo);
    }

    /**
     * Each handleCodeNN method sends the CmdInfo's tag as the payload under its response code. It
     * goes through sendCommand, which tracks the reply.
     */
    public void handleCode53(CmdInfo cmdInfo) {
        sendCommand(cmdInfo, HetCmdConstant.responseCode53);
    }

    public void handleCode50(CmdInfo cmdInfo) {
        sendCommand(cmdInfo, HetCmdConstant.responseCode50);
    }

    public void handleCode34(CmdInfo cmdInfo) {
        sendCommand(cmdInfo, HetCmdConstant.responseCode34);
    }

    /**
     * Derives a whole-hour offset from the short zone name. Three-letter names like "GMT" or "UTC"
     * give 0. For "GMT+08:00", characters 4-6 are "08", giving 8; for "GMT-05:00" the minus gives
     * -5. Minutes are dropped, so "GMT+05:30" gives 5. A name that does not parse is logged and
     * gives 0.
     */
    private byte getTimeZoneOffset(GregorianCalendar now) {
        byte timezoneData;
        String timezone = now.getTimeZone().getDisplayName(false, TimeZone.SHORT);
        if (timezone.length() != 3) {
            try {
                timezoneData = timezone.contains("-")
                        ? (byte) -Integer.parseInt(now.getTimeZone().getDisplayName(false, TimeZone.SHORT).substring(4, 6))
                        : Byte.parseByte(now.getTimeZone().getDisplayName(false, TimeZone.SHORT).substring(4, 6));
            } catch (Exception e) {
                timezoneData = 0;
                Logc.e(e.getMessage());
            }
        } else {
            timezoneData = 0;
        }
        return timezoneData;
    }

    public void syncTimeGmt(CmdInfo cmdInfo) {
        GregorianCalendar now = new GregorianCalendar();
        byte timezoneData = getTimeZoneOffset(now);
        // The offset is read from the local zone before the switch, because afterwards the
        // calendar reports GMT. After setTimeZone, the field reads give the same instant in GMT.
        now.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The payload layout is shared with syncTimeLocal: mode byte, year minus 2000, month 1-12,
        // day, hour, minute, second, weekday, zone offset. Calendar months start at 0, hence the
        // +1.
        byte year = (byte) (now.get(Calendar.YEAR) - 2000);
        byte month = (byte) (now.get(Calendar.MONTH) + 1);
        byte day = (byte) now.get(Calendar.DATE);
        byte hour = (byte) now.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) now.get(Calendar.MINUTE);
        byte second = (byte) now.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7 gives
        // Monday=1 through Sunday=7.
        byte week = (byte) now.get(Calendar.DAY_OF_WEEK);
        week = (byte) (week - 1);
        if (week == 0)
            week = 7;

        // Mode byte 0x00 marks GMT, the same value that makes handleTimeSync choose this method.
        byte[] data = new byte[]{0x00, year, month, day, hour, minute, second, week, timezoneData};
        cmdInfo.setTag(data);
        sendCommand(cmdInfo, HetCmdConstant.responseCode35);
    }

    /**
     * A one-byte tag chooses the mode: 1 sends local time, 0 sends GMT, and any other single byte
     * sends nothing. A tag of any other length, including an empty one, is sent unchanged as the
     * payload. A null or non-byte-array tag throws, and the caller's callback, if any, gets an
     * InitiatedException.
     */
    public void handleTimeSync(CmdInfo cmdInfo) {
        try {
            byte[] dataByte = (byte[]) cmdInfo.getTag();
            if (dataByte.length == 1) {
                if (dataByte[0] == 1) {
                    syncTimeLocal(cmdInfo);
                } else if (dataByte[0] == 0) {
                    syncTimeGmt(cmdInfo);
                }
            } else {
                sendCommand(cmdInfo, HetCmdConstant.responseCode35);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cmdInfo.getCallback() != null) {
                cmdInfo.getCallback().onFailure(new InitiatedException().setTag(cmdInfo));
            }
        }
    }

    /**
     * Same layout as syncTimeGmt, but the fields are in the device's own zone and the mode byte is
     * 0x01.
     */
    public void syncTimeLocal(CmdInfo cmdInfo) {
        GregorianCalendar now = new GregorianCalendar();
        byte timezoneData = getTimeZoneOffset(now);
        byte year = (byte) (now.get(Calendar.YEAR) - 2000);
        byte month = (byte) (now.get(Calendar.MONTH) + 1);
        byte day = (byte) now.get(Calendar.DATE);
        byte hour = (byte) now.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) now.get(Calendar.MINUTE);
        byte second = (byte) now.get(Calendar.SECOND);
        byte week = (byte) now.get(Calendar.DAY_OF_WEEK);
        week = (byte) (week - 1);
        if (week == 0)
            week = 7;

        byte[] data = new byte[]{0x01, year, month, day, hour, minute, second, week, timezoneData};
        cmdInfo.setTag(data);
        sendCommand(cmdInfo, HetCmdConstant.responseCode35);
    }


    public void handleCode55(CmdInfo cmdInfo) {
        sendCommand(cmdInfo, HetCmdConstant.responseCode55);
    }

    public void handleCode64(CmdInfo cmdInfo) {
        sendCommand(cmdInfo, HetCmdConstant.responseCode64);
    }

    /**
     * Answers the device's code-65 request. When this write succeeds, writeCallback calls
     * resumeHistory.
     */
    private void handleCode65(final CmdInfo cmdInfo) {
        sendCommand(cmdInfo, HetCmdConstant.responseCode65);
    }

    /**
     * Handshake reply under responseCode32, which sendCommand never passes to the parser's encode.
     * The CmdInfo has no callback, so sendPacket does not track it.
     */
    private void sendRaw(byte[] data) {
        CmdInfo cmdInfo = new CmdInfo();
        cmdInfo.setTag(data);
        sendCommand(cmdInfo, HetCmdConstant.responseCode32);
    }

    /**
     * Handles each unpacked frame. The extra must hold the raw frame bytes, and they go to the
     * hook before anything else.
     */
    private void handleReceived(final HetOpenPlatformCmdInfo cmdInfo) {
        if (cmdInfo != null) {
            cmdInfo.setMacAddress(deviceAddress);
            final byte[] raw = (byte[]) cmdInfo.getExtra();
            hookRawData(raw.clone());
            // Handshake request. A frame longer than 7 bytes with a nonzero byte at offset 6 takes
            // the keyed path. The new key is installed in the parser before the reply is sent, so
            // later non-handshake frames are encoded with it. The reply carries Encrypt.encryptRc4
            // over the device address and the key. Otherwise the reply has a null payload.
            // Failures while keying only print a stack trace.
            if (cmdInfo.getCmd() == ConvertUtil.bytesToIntBigEndian(HetCmdConstant.requestCode32)) {
                if (raw.length > 7 && raw[6] != 0) {
                    try {
                        byte[] key = Encrypt.generateSeededAesKey();

                        HetOpenPlatformEncrypt encrypt = new HetOpenPlatformEncrypt();
                        encrypt.setKey(key);
                        ((HetOpenPlatformParser) parser).setCrypt(encrypt);

                        sendRaw(Encrypt.encryptRc4(deviceAddress, key));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    sendRaw(null);
                }
            } else if (cmdInfo.getCmd() == ConvertUtil.bytesToIntBigEndian(HetCmdConstant.requestCode65)) {
                handleCode65(cmdInfo.copyAsHetInfo().setCmd(65));
            }
            // Receive callbacks each get the result of copyAsHetInfo; cmdList entries are then
            // given the frame object itself.
            for (IReceiveCallback<HetOpenPlatformCmdInfo> callback : receiveCallbacks) {
                callback.onReceive(cmdInfo.copyAsHetInfo(), 0);
            }
            notifyCmdListeners(cmdInfo);
            // History sees a frame only while no command awaits a reply.
            if (history != null && sentPackets.isEmpty()) {

                HetOpenPlatformCmdInfo hetInfo = cmdInfo.copyAsHetInfo();
                history.onReceive(hetInfo, 0);
            }
            Logc.d("jdoe:size"+sentPackets.size()+"----");
            Logc.d("jdoe:-tag-" + cmdInfo.getCmd());
            try {
                // Example: a packet sent with code 35 is matched by a reply code of 35 + 40960 =
                // 40995.
                for (final CmdPacket packet : sentPackets) {
                    Logc.d("jdoe:-list-" + packet.getCmdInfo().getCmd());
                    // a reply carries the sent command code plus 0xA000
                    if (cmdInfo.getCmd() - packet.getCmdInfo().getCmd() == 40960) {
                        final CmdInfo hetInfo = cmdInfo.copyAsHetInfo();

                        // Every waiting packet with the matching code is completed, not just the
                        // first. Its timeout message is removed before success is posted to the
                        // handler thread, and the packet leaves sentPackets. A reply that arrives
                        // after the timeout fired finds no packet.
                        timeoutHandler.removeMessages(MSG_TIMEOUT, packet.getMessage().obj);
                        timeoutHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                packet.getCallback().onSuccess(hetInfo, hetInfo.getCmd());
                            }
                        });
                        Logc.d("jdoe:remove" + hetInfo.getCmd());
                        sentPackets.remove(packet);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes a paused history read only when no command awaits a reply and history is not already
     * running.
     */
    private void resumeHistory() {
        if (history != null && sentPackets.isEmpty() && !history.isRunning()) {
            history.resume();
            Logc.d("jdoe:history resume");
        }
    }

    /**
     * Entry point for the DATA_INDICATE pipe. Any unpack or handling error, including a result
     * that is not a HetOpenPlatformCmdInfo, is logged and the frame is dropped.
     */
    @Override
    public void onSuccess(byte[] data, int extra) {
        try {
            HetOpenPlatformCmdInfo hetCmdInfo = (HetOpenPlatformCmdInfo) parser.unpack(data);
            handleReceived(hetCmdInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Logc.e("can't convert to CmdInfo");
        }
    }

    /**
     * Failures on the indicate channel are only logged; waiting packets still end by reply or
     * timeout.
     */
    @Override
    public void onFailure(BleException exception) {
        Logc.e("onFailure:" + exception.getDescription());
    }

    /**
     * Ignores null and any callback already in the list, so adding one twice still delivers each
     * frame to it once.
     */
    public void addReceiveCallback(IReceiveCallback callback) {
        if (callback != null && !receiveCallbacks.contains(callback)) {
            receiveCallbacks.add(callback);
        }
    }

    /**
     * Core send path for tracked commands. The caller's callback and timeout move into a
     * CmdPacket; a timeout of 0 becomes 5000 ms. The CmdInfo is then changed in place: callback
     * becomes writeCallback, cmd becomes the big-endian value of commandCode, and tag becomes the
     * assembled frame. After the call, the caller's CmdInfo no longer holds its payload or
     * callback.
     */
    private void sendCommand(CmdInfo cmdInfo, byte[] commandCode) {
        WritePipe writePipe = (WritePipe) pipeMap.get(HetOpenPlatformBluetoothDevice.DATA_OUT);
        byte[] temp = (byte[]) cmdInfo.getTag();
        byte[] assembleBytes = new HetCmdAssemble.Builder()
                .commandFlag(commandCode)
                .data(temp)
                .assemble();
        CmdPacket packet = new CmdPacket();
        packet.setTimeout(cmdInfo.getTimeout() == 0 ? 5000 : cmdInfo.getTimeout());
        packet.setCallback(cmdInfo.getCallback());
        packet.setCmdInfo(cmdInfo);
        packet.setPipe(writePipe);


        cmdInfo.setCallback(writeCallback);
        cmdInfo.setCmd(ConvertUtil.bytesToIntBigEndian(commandCode));
        cmdInfo.setTag(assembleBytes);

        // Handshake frames (code 32) skip the parser's encode; all other frames go through it.
        if (!Arrays.equals(commandCode, CmdConstant.HetCmdConstant.responseCode32)) {
            ((HetOpenPlatformParser) parser).encode(cmdInfo);
        }
        // The hook sees the frame before it is queued.
        hookData(cmdInfo, commandCode);

        // Connection state comes from the manager here. When disconnected, the packet waits in
        // pendingWrites and goes out from connectNextPipe, and its timeout is not yet running.
        if (!BluetoothDeviceManager.getInstance().isConnected(deviceAddress)) {
            pendingWrites.add(packet);
            reconnect();
        } else {
            sendPacket(packet);
        }
    }

    /**
     * Only packets with a callback and a positive timeout are added to sentPackets. It happens
     * before the enqueue, so a quick write result or reply can find the packet.
     */
    private void sendPacket(final CmdPacket packet) {
        final WritePipe writePipe = (WritePipe) packet.getPipe();
        if (writePipe == null) {
            Logc.e("write pipe can't be null!" + packet.getCmdInfo().getCmd());
            return;
        } else {
            Logc.e("write pipe !" + packet.getCmdInfo().getCmd());
        }
        // While a history read runs, it is paused, and this write waits until an event arrives
        // under the "pause_history" key. The action unregisters itself first, so it runs only
        // once.
        if (history != null && history.isRunning()) {
            history.pause();
            PermissionCheck.getInstance().rxManage.register("pause_history", new Action1<Object>() {
                @Override
                public void call(Object o) {
                    PermissionCheck.getInstance().rxManage.unregister("pause_history");
                    if (packet.getCallback() != null && packet.getTimeout() > 0) {
                        sentPackets.add(packet);
                    }
                    writePipe.enqueue(packet.getCmdInfo());
                }
            });
        } else {
            if (packet.getCallback() != null && packet.getTimeout() > 0) {
                sentPackets.add(packet);
            }
            writePipe.enqueue(packet.getCmdInfo());
        }
    }

    /**
     * Reads need a callback on cmdInfo; without one, nothing is read. The pipe gets the caller's
     * CmdInfo and callback unchanged. Reads are never added to sentPackets and have no timeout.
     * Connection state here comes from the base class, not the manager.
     */
    private void readCharacteristic(CmdInfo cmdInfo, String pipeId) {
        if (cmdInfo.getCallback() == null) {
            Logc.e("this sendCallback is null!");
            return;
        }
        ReadPipe readPipe = (ReadPipe) pipeMap.get(pipeId);
        CmdPacket packet = new CmdPacket(cmdInfo);
        packet.setPipe(readPipe);

        if (!isConnected()) {
            pendingReads.add(packet);
            reconnect();
        } else {
            readPacket(packet);
        }
    }

    /**
     * A null pipe, for a characteristic the device lacks, makes the read a no-op with no callback.
     */
    private void readPacket(CmdPacket packet) {
        ReadPipe readPipe = (ReadPipe) packet.getPipe();
        if (readPipe != null) {
            readPipe.read(packet.getCmdInfo());
        }
    }

    /**
     * Pending work is flushed only once pendingPipeQueue is empty. Writes go first, then reads,
     * and each is removed through its iterator after being issued. The base class runs in every
     * case.
     */
    @Override
    protected void connectNextPipe(BluetoothGatt gatt) {
        if (pendingPipeQueue.isEmpty()) {
            Iterator<CmdPacket> writeIterator = pendingWrites.iterator();
            while (writeIterator.hasNext()) {
                sendPacket(writeIterator.next());
                writeIterator.remove();
            }
            Iterator<CmdPacket> readIterator = pendingReads.iterator();
            while (readIterator.hasNext()) {
                readPacket(readIterator.next());
                readIterator.remove();
            }
        }
        super.connectNextPipe(gatt);
    }

    /**
     * After the base class handles the failure, queued commands are failed so their callers are
     * told instead of waiting for a flush.
     */
    @Override
    public void onInitFailed(String description) {
        super.onInitFailed(description);
        failPendingCommands();
    }

    /**
     * Stops every pipe in pipeQueue, then reports an InitiatedException, tagged with each queued
     * CmdInfo, and empties both pending lists. Packets already in sentPackets are left alone and
     * end by reply or timeout.
     */
    private void failPendingCommands() {
        for (Pipe pipe : pipeQueue) {
            pipe.stop();
        }
        for (Iterator<CmdPacket> iterator = pendingWrites.iterator(); iterator.hasNext(); ) {
            CmdPacket packet = iterator.next();
            IBleCallback callback = packet.getCallback();
            if (callback != null) {
                callback.onFailure(new InitiatedException().setTag(packet.getCmdInfo()));
            }
            iterator.remove();
        }
        for (Iterator<CmdPacket> iterator = pendingReads.iterator(); iterator.hasNext(); ) {
            CmdPacket packet = iterator.next();
            if (packet.getCallback() != null) {
                packet.getCallback().onFailure(new InitiatedException().setTag(packet.getCmdInfo()));
            }
            iterator.remove();
        }
    }

    public void setHistoryProxy(HetHistoryProxy historyProxy) {
        this.history = historyProxy;
    }

    /**
     * Clears only when the given proxy is the current one, so an older proxy cannot remove a newer
     * one.
     */
    public void clearHistoryProxy(HetHistoryProxy historyProxy) {
        if (this.history == historyProxy) {
            this.history = null;
        }
    }

    /**
     * Reports an outgoing frame to the hook when the hook is enabled. The tag is cloned before the
     * parser's current crypt decrypts it, so the queued frame is left as it is. Handshake frames
     * are passed as they are. Errors are logged and do not affect sending.
     */
    public void hookData(CmdInfo cmdInfo, byte[] commandCode) {
        if (HookManager.getInstance().isEnabled()) {
            try {
                byte[] data = ((byte[]) cmdInfo.getTag()).clone();
                if (!Arrays.equals(commandCode, CmdConstant.HetCmdConstant.responseCode32) && parser != null) {
                    Crypt crypt = ((HetOpenPlatformParser) parser).getCrypt();
                    if (crypt != null) {
                        crypt.decrypt(data);
                    }
                }
                HookManager.getInstance().onSend(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e("hook data error");
            }
        }
    }

    /**
     * Incoming bytes go to the hook without the isEnabled check that hookData makes.
     */
    public void hookRawData(byte[] rawData) {
        HookManager.getInstance().onReceive(rawData);
    }

    /**
     * Each base-class cmdList entry with the same code gets its callback run with this info on the
     * handler thread, so each such entry needs a non-null callback.
     */
    private void notifyCmdListeners(final CmdInfo cmdInfo) {
        for (final CmdInfo cmd : cmdList) {
            if (cmd.getCmd() == cmdInfo.getCmd()) {
                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cmd.getCallback().onSuccess(cmdInfo, 0);
                    }
                });
            }
        }
    }
}
