/*
 * Drives one Bluetooth device connection through the shared BluetoothDeviceManager.
 * startBleService fills the BleConfig from its device bean, and config registers two standing
 * commands and connects. Outgoing commands go through the send overloads, which register a
 * SendListener and end in send(CmdInfo); that method protocol-encodes String payloads, applies the
 * configured timeout and picks the execute path. Replies reach writeCallback, which decodes them
 * to JSON, lets dispatch notify the inherited observers, then completes the matching listeners.
 * Connection events update isConnected and are forwarded to the observers; bleConfig and mac must
 * be set by startBleService before sending.
 */
package com.calsalio.device.logic.control.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.manager.ob.DeviceObservable;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.util.ArrayList;
import java.util.Iterator;

public class BluetoothDeviceStateManager extends DeviceObservable implements IDeviceConnectCallback {

    /**
     * Empty until config copies the configured MAC here; while empty, send(CmdInfo) reports
     * INITIATED_ERR instead of sending, and replies and disconnects use this address.
     */
    private String mac = "";
    private BluetoothDeviceManager bluetoothDeviceManager;

    /**
     * Set true only by onConnectSuccess; every other connection callback sets it false.
     */
    private boolean isConnected;

    public boolean getConnected() {
        return isConnected;
    }

    public BluetoothDeviceStateManager() {
        bluetoothDeviceManager = BluetoothDeviceManager.getInstance();
    }

    //监听发送后的结果接收
    private ArrayList<SendListener> sendListeners = new ArrayList<SendListener>();
    /**
     * Set by startBleService and then read by send, getPackDataBean, writeCallback and
     * onConnectFailure.
     */
    private BleConfig bleConfig;

    public void config() {
        // A missing config, or one without mac or deviceBean, throws IllegalArgumentException;
        // startBleService catches and prints it.
        if (bleConfig == null || !bleConfig.checkValidity()) {
            throw new IllegalArgumentException("try a invalid config !");
        }
        mac = bleConfig.getMac();
        
        // The device retries up to maxReconnect times, this manager receives the connect events,
        // and the config's status callback is passed through.
        BluetoothDeviceState deviceState = new BluetoothDeviceState(
                new HetOpenPlatformBluetoothDevice(bleConfig.getMac()).setMaxRetry(bleConfig.getMaxReconnect()))
                .setConnectCallback(this)
                .setStatusCallback(bleConfig.getConnectStatusCallback());
        // Standing command 41025 is registered on the device with writeCallback, so its replies
        // take the same decode and dispatch path as sent commands.
        CmdInfo cmdInfo = new CmdInfo().setMacAddress(bleConfig.getMac());
        cmdInfo.setCallback(writeCallback);
        cmdInfo.setCmd(41025);
        deviceState.getDevice().addCmd(cmdInfo);

        // Command 1011 is registered with powerCallback instead, which forwards the raw reply
        // bytes to the power observers.
        CmdInfo powerCmd = new CmdInfo().setMacAddress(bleConfig.getMac());
        powerCmd.setCallback(powerCallback);
        powerCmd.setCmd(1011);
        deviceState.getDevice().addCmd(powerCmd);
        // Connecting comes last, after both commands are added to the device.
        bluetoothDeviceManager.connect(deviceState);
    }

    public void startBleService(BleConfig bleConfig) {
        try {
            this.bleConfig = bleConfig;
            // MAC, type and subtype are overwritten from the device bean; the casts keep only the
            // low bits, e.g. type id 65537 becomes 1 and subtype id 300 becomes 44.
            this.bleConfig.setMac(this.bleConfig.getDeviceBean().getMacAddress());
            this.bleConfig.setDeviceType((short) this.bleConfig.getDeviceBean().getDeviceTypeId());
            this.bleConfig.setDeviceSubType((byte) this.bleConfig.getDeviceBean().getDeviceSubtypeId());
            config();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopBleService() {
        try {
            disconnect(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The raw body becomes the tag, and since only String tags are encoded, the bytes go out
     * unchanged; the listener's cmd is not set here, so reply matching uses whatever cmd it
     * already holds.
     */
    public void send(final String mac, int cmd,
                     byte[] body, SendListener sendListener) throws Exception {

        addSendListener(sendListener);

        CmdInfo cmdInfo = new CmdInfo(writeCallback);
        cmdInfo.setCmd(cmd);
        cmdInfo.setTag((Object) body);
        cmdInfo.setMacAddress(mac);
        send(cmdInfo);


    }

    /**
     * The listener's cmd is set so writeCallback can match the reply, which means sendListener
     * must be non-null here; a String t is encoded by send(CmdInfo), and for cmd 49 the payload is
     * also stored as extra.
     */
    public <T> void send(int cmd, T t, String mac, SendListener sendListener) throws Exception {
        addSendListener(sendListener);
        CmdInfo cmdInfo = new CmdInfo(writeCallback);
        cmdInfo.setCmd(cmd);
        sendListener.setCmd(cmd);
        if (cmd == 49) {
            cmdInfo.setExtra(t);
        }
        cmdInfo.setTag(t);
        cmdInfo.setMacAddress(mac);
        send(cmdInfo);
    }

    /**
     * Routes one reply to the observers by command; cmd 1011 breaks out of the switch and is
     * notified a second time by the generic branch below, while 1012 to 1020 return after their
     * single notification.
     */
    public void dispatch(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }

        String json = null;
        int command = cmdInfo.getCmd();
        switch (command) {
 
            //电量
            case 1011:
                // The hex text of the extra bytes is parsed as base 16, e.g. text "5A" gives 90,
                // and it is passed on as the string "90".
                int power = Integer.parseInt(
                        HexUtil.encodeHexStr((byte[]) cmdInfo.getExtra()), 16);
                notifyBleDataObserver(command, mac, cmdInfo.getData(), power + "");
                break;
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
                String deviceInfo = ConvertUtil.hexToString(
                        HexUtil.encodeHexStr((byte[]) cmdInfo.getExtra()));
                notifyBleDataObserver(command, mac, null, deviceInfo);
                return;
            default:
                break;
        }

        // Other commands pass extra as JSON only when decoding stored a String there; otherwise
        // the observers get null JSON with the raw data.
        if (cmdInfo.getExtra() instanceof String) {
            json = (String) cmdInfo.getExtra();
            notifyBleDataObserver(command, mac, cmdInfo.getData(), json);
        } else {
            notifyBleDataObserver(command, mac, cmdInfo.getData(), null);
        }

    }

    //自定义协议解析
    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int type) {
            if (cmdInfo == null) {
                return;
            }


            String json = null;

            //解析数据
            try {
                // ProtocolManager decoding comes first when it is initialized and the reply has
                // data; otherwise the config's converter is tried. A decoding exception is
                // printed, and extra is left as it was.
                if (ProtocolManager.getInstance().isInit() && cmdInfo.getData() != null) {
                    json = ProtocolManager.getInstance().decode(getPackDataBean(mac, cmdInfo));
                    cmdInfo.setExtra(json);
                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON:" + json);
                } else if (bleConfig.getDataConverter() != null) {
                    json = bleConfig.getDataConverter().convertToJson(cmdInfo.getCmd(), cmdInfo.getData());
                    cmdInfo.setExtra(json);
                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON:" + json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Observers are notified before the listeners, so they see each reply first.
            dispatch(cmdInfo);
            Iterator<SendListener> iterator = sendListeners.iterator();
            while (iterator.hasNext()) {
                SendListener sendListener = iterator.next();
                // A listener matches when its cmd equals the reply's or differs from it by exactly
                // 40960, e.g. listener 65 and reply 41025; every matching listener fires once and
                // is removed through the iterator.
                if (Math.abs(sendListener.getCmd() - cmdInfo.getCmd()) == 40960 ||
                        sendListener.getCmd() == cmdInfo.getCmd()) {
                    sendListener.onSendSuccess(sendListener.getCmd(), cmdInfo.getData());
                    iterator.remove();
                }
            }

        }


        @Override
        public void onFailure(BleException e) {
            // The exception's tag must be the failed CmdInfo, as send(CmdInfo) sets it. Only the
            // first listener with an equal cmd is notified, and the break right after removing it
            // from the list stops the loop from using the iterator again.
            CmdInfo cmdInfo = (CmdInfo) e.getTag();
            //查找SendListener
            SendListener listener;
            for (Iterator<SendListener> iterator = sendListeners.iterator(); iterator.hasNext(); ) {
                listener = iterator.next();
                if (listener.getCmd() == cmdInfo.getCmd()) {
                    listener.onSendFailed(listener.getCmd(), cmdInfo, new Throwable(e.getDescription()));
                    sendListeners.remove(listener);
                    break;
                }
            }
        }
    };



    private IBleCallback<CmdInfo> powerCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int type) {
            if (cmdInfo == null) {
                return;
            }
            notifyBlePowerObserver(mac,cmdInfo.getData());
        }
        @Override
        public void onFailure(BleException e) {
            // Power read failures are only logged; no observer is told.
            Logc.d(Logc.HetLogRecordTag.INFO_BLUETOOTH, "电量更新" + e.getDescription());
        }
    };

    //外部发送
    public void send(final CmdInfo cmdInfo) throws Exception {
        // A null command throws, while an empty mac is reported through the command's own callback
        // and the method returns without throwing.
        if (cmdInfo == null) {
            throw new Exception("cmdInfo can't be null !");
        }
        if (TextUtils.isEmpty(mac)) {
            cmdInfo.getCallback().onFailure(new BleException(BleExceptionCode.INITIATED_ERR, "mac can`t be null!").setTag(cmdInfo));
            return;
        }
        //如果 外部传入的是String就设置包头
        if (cmdInfo.getTag() instanceof String) {
            if (!ProtocolManager.getInstance().isInit()) {
                cmdInfo.getCallback().onFailure(
                        new BleException(BleExceptionCode.INITIATED_ERR, "ProtocolManager is not init...").setTag(cmdInfo));
                return;
            }
            // The command is truncated to a short, and the JSON is encoded together with the
            // configured type, subtype and data version.
            short command = (short) cmdInfo.getCmd();
            PacketDataBean packetDataBean = getPackDataBean(mac, (String) cmdInfo.getTag(), command);
            byte[] sendBytes = ProtocolManager.getInstance().encode(packetDataBean);
            cmdInfo.setTag((Object) sendBytes);
        }

        // A positive operationTime overrides the timeout; 0 leaves the CmdInfo default.
        if (bleConfig.getOperationTime() > 0) {
            cmdInfo.setTimeout(bleConfig.getOperationTime());
        }

        // Commands 1011 to 1020 fall through to executeFeedback, and all others go to execute.
        switch (cmdInfo.getCmd()) {
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
                //电量
            case 1011:
                bluetoothDeviceManager.executeFeedback(cmdInfo);
                break;
            default:
                bluetoothDeviceManager.execute(cmdInfo);
                break;
        }
    }


    /**
     * Builds the decoder input from a reply's body; unlike the JSON overload it reads bleConfig
     * without a null check.
     */
    public PacketDataBean getPackDataBean(String mac, CmdInfo cmdInfo) {
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setBody(cmdInfo.getData());
        packetDataBean.setCommand((short) cmdInfo.getCmd());
        packetDataBean.setDeviceMac(mac);
        packetDataBean.setDeviceType(bleConfig.getDeviceType());
        packetDataBean.setDeviceSubType(bleConfig.getDeviceSubType());
        packetDataBean.setDataVersion(bleConfig.getDataVersion());
        return packetDataBean;
    }

    public PacketDataBean getPackDataBean(String mac, String json, short command) {
        PacketDataBean packetDataBean = new PacketDataBean();
        // Without a config the bean comes back with no fields set.
        if (bleConfig != null) {
            packetDataBean.setJson(json);
            packetDataBean.setCommand(command);
            packetDataBean.setDeviceMac(mac);
            packetDataBean.setDeviceType(bleConfig.getDeviceType());
            packetDataBean.setDeviceSubType(bleConfig.getDeviceSubType());
            packetDataBean.setDataVersion(bleConfig.getDataVersion());
        }
        return packetDataBean;
    }

    public void disconnect(String mac) {

        bluetoothDeviceManager.disconnect(mac);


    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onConnectSuccess(BluetoothGatt bluetoothGatt, int type) {
        isConnected = true;
        // Observers get the address reported by the gatt, not the stored mac.
        notifyDeviceOnLineObserver(true, bluetoothGatt.getDevice().getAddress());
    }

    @Override
    public void onConnectFailure(BleException exception) {
        isConnected = false;
        // Each failure callback disconnects before notifying; this one reports the configured MAC
        // as offline.
        disconnect(mac);
        notifyDeviceOnLineObserver(false, bleConfig.getMac());

    }

    @Override
    public void onDenied(String description) {
        isConnected = false;
        disconnect(mac);
        // The denial description is reported as a device error for the stored mac.
        notifyBleDeviceErrorObserver(mac, description);
    }

    @Override
    public void onDisconnect(String deviceMac) {
        isConnected = false;
        // Disconnects and reports the address the callback passed in, not the stored mac.
        disconnect(deviceMac);
        notifyDeviceOnLineObserver(false, deviceMac);
    }

    @Override
    public void onReconnect(String deviceMac) {
        isConnected = false;
        // The stored mac is disconnected, but observers are told the passed deviceMac is
        // reconnecting.
        disconnect(mac);
        notifyDeviceReconnectObserver(deviceMac);
    }

    @Override
    public void onReady() {
        // isConnected is left unchanged here; readiness is only reported to the observers.
        notifyDeviceReadyObserver(mac);
    }

    private void addSendListener(SendListener sendListener) {
        // Nulls and listeners already present (by equals) are skipped; each one stays registered
        // until a matching reply or failure removes it.
        if (sendListener != null && !sendListeners.contains(sendListener)) {
            sendListeners.add(sendListener);
        }
    }


}
