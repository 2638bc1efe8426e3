package com.calsalio.udp.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsalio.udp.core.keepalive.OnDeviceOnlineListener;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.observer.Observable;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The LAN (small loop) UDP service. Each Context that starts it keeps it running; the last stop
 * closes it. It reads device packets and hands them to the observers on the main thread, probes
 * the devices registered for keep-alive, and keeps the table of devices that answered lately:
 * a device is reachable until it has been silent for three keep-alive intervals.
 */
public class UdpDataManager {

    private static final String TAG = "UdpDataManager";
    // frames from the app itself carry no MAC
    private static final String NO_MAC = "000000000000";

    // where devices listen; -Dhisap.udp.broadcast / -Dhisap.udp.port or the setters point a run
    // at another host, e.g. 127.0.0.1
    private static volatile String broadcastAddress = System.getProperty("hisap.udp.broadcast", "255.255.255.255");
    private static volatile int devicePort = Integer.getInteger("hisap.udp.port", 28899);
    private static volatile long keepAliveInterval = 3000;

    private static volatile UdpDataManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Context> users = new HashSet<>();
    private final Map<Context, IObserver> contextObservers = new HashMap<>();
    private final List<OnDeviceOnlineListener> onlineListeners = new CopyOnWriteArrayList<>();
    private final Set<String> keepAliveMacs = new HashSet<>();
    private final Map<String, UdpDeviceDataBean> lanDevices = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();

    private DatagramSocket socket;
    private ScheduledExecutorService timer;

    public static UdpDataManager getInstance() {
        if (instance == null) {
            synchronized (UdpDataManager.class) {
                if (instance == null) {
                    instance = new UdpDataManager();
                }
            }
        }
        return instance;
    }

    public static void setBroadcastAddress(String address) {
        broadcastAddress = address;
    }

    public static String getBroadcastAddress() {
        return broadcastAddress;
    }

    public static void setDevicePort(int port) {
        devicePort = port;
    }

    public static int getDevicePort() {
        return devicePort;
    }

    public static void setKeepAliveInterval(long millis) {
        keepAliveInterval = millis;
    }

    /**
     * Opens the socket on the first start; later starts only count the context.
     */
    public synchronized void startUdpService(Context context) throws IOException {
        users.add(context);
        if (socket != null) {
            return;
        }
        final DatagramSocket s = new DatagramSocket();
        s.setBroadcast(true);
        socket = s;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop(s);
            }
        }, "UdpDataManager-recv-" + ByteUtils.uniqueId());
        receiver.setDaemon(true);
        receiver.start();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                keepAlive();
            }
        }, 0, keepAliveInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Closes the socket once no context that started the service is left.
     */
    public synchronized void stopUdpService(Context context) {
        users.remove(context);
        if (!users.isEmpty() || socket == null) {
            return;
        }
        timer.shutdownNow();
        timer = null;
        socket.close();
        socket = null;
        synchronized (lanDevices) {
            lanDevices.clear();
            lastSeen.clear();
        }
    }

    /**
     * The observer gets packets while the context keeps the service started.
     */
    public void registerObserver(Context context, IObserver observer) throws IOException {
        synchronized (contextObservers) {
            contextObservers.put(context, observer);
        }
        Observable.addObserver(observer);
        startUdpService(context);
    }

    public void unregisterObserver(Context context) {
        IObserver observer;
        synchronized (contextObservers) {
            observer = contextObservers.remove(context);
        }
        Observable.removeObserver(observer);
        stopUdpService(context);
    }

    public void addKeepAliveListener(OnDeviceOnlineListener listener) {
        if (listener != null && !onlineListeners.contains(listener)) {
            onlineListeners.add(listener);
        }
    }

    public void removeKeepAliveListener(OnDeviceOnlineListener listener) {
        onlineListeners.remove(listener);
    }

    /**
     * The device is probed every keep-alive interval, the first time at once.
     */
    public void registerKeepAlive(String macAddr) {
        String mac = macAddr.toUpperCase();
        synchronized (keepAliveMacs) {
            keepAliveMacs.add(mac);
        }
        DatagramSocket s = socket;
        if (s != null) {
            try {
                probe(s, mac);
            } catch (IOException e) {
                Log.w(TAG, "keep-alive " + mac + ": " + e);
            }
        }
    }

    public void unregisterKeepAlive(String macAddr) {
        synchronized (keepAliveMacs) {
            keepAliveMacs.remove(macAddr.toUpperCase());
        }
    }

    /**
     * True while the device (upper-case MAC) answers on the LAN.
     */
    public boolean isDeviceReachable(String macAddr) {
        synchronized (lanDevices) {
            return lanDevices.containsKey(macAddr);
        }
    }

    /**
     * Sends an encoded packet (encoding it if not yet done) to its IP, or to the broadcast address.
     */
    public void send(PacketModel packet) throws IOException {
        DatagramSocket s = socket;
        if (s == null) {
            throw new IOException("UDP service not started");
        }
        byte[] data = packet.getData() != null ? packet.getData() : PacketUtils.encode(packet);
        String ip = packet.getIp() != null ? packet.getIp() : broadcastAddress;
        int port = packet.getPort() != 0 ? packet.getPort() : devicePort;
        s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
    }

    /**
     * Sends JSON config data, as an open-protocol frame, to the device with the user key.
     */
    public void send(String json, byte[] userKey, String macAddr, OnSendListener listener) {
        sendConfig(PacketUtils.VERSION_OPEN, json.getBytes(StandardCharsets.UTF_8), json, userKey, macAddr, listener);
    }

    /**
     * Sends binary config data, as a HeT frame, to the device with the user key.
     */
    public void send(byte[] data, byte[] userKey, String macAddr, OnSendListener listener) {
        sendConfig(PacketUtils.VERSION_HET, data, data, userKey, macAddr, listener);
    }

    /**
     * Asks every device for its config; the device holding this user key answers with it.
     */
    public void requestConfig(byte[] userKey) throws IOException {
        PacketModel packet = new PacketModel();
        packet.setCommand(PacketUtils.CMD_REQUEST_CONFIG);
        packet.setUserKey(userKey);
        packet.setSeqId(ByteUtils.createSeqId());
        send(packet);
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    private void sendConfig(byte version, byte[] body, Object data, byte[] userKey, String macAddr, OnSendListener listener) {
        int command = PacketUtils.CMD_SET_CONFIG;
        UdpDeviceDataBean device;
        synchronized (lanDevices) {
            device = macAddr == null ? null : lanDevices.get(macAddr.toUpperCase());
        }
        try {
            if (device == null) {
                throw new IOException("device not on the LAN: " + macAddr);
            }
            PacketModel packet = new PacketModel();
            packet.setVersion(version);
            packet.setCommand((short) command);
            packet.setMacAddr(device.getDeviceMac());
            packet.setDeviceType(device.getDeviceType());
            packet.setDeviceSubType(device.getDeviceSubType());
            packet.setSeqId(ByteUtils.createSeqId());
            packet.setUserKey(userKey);
            packet.setBody(body);
            packet.setIp(device.getIp());
            packet.setPort(device.getPort());
            send(packet);
        } catch (Exception e) {
            if (listener != null) {
                listener.onSendFailed(command, data, e);
            }
            return;
        }
        if (listener != null) {
            listener.onSendSuccess(command, data);
        }
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buffer = new byte[4096];
        while (!s.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(datagram);
            } catch (IOException e) {
                break;
            }
            final PacketModel packet = PacketUtils.decode(datagram);
            if (packet == null || NO_MAC.equals(packet.getMacAddr())) {
                continue;
            }
            seen(packet.getDeviceInfo());
            if (packet.getCommand() != PacketUtils.CMD_KEEP_ALIVE_REPLY) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Observable.notifyObservers(packet);
                    }
                });
            }
        }
    }

    // a packet from a device: it is reachable from now on; a new one is reported online
    private void seen(UdpDeviceDataBean device) {
        boolean isNew;
        synchronized (lanDevices) {
            isNew = lanDevices.put(device.getDeviceMac(), device) == null;
            lastSeen.put(device.getDeviceMac(), System.currentTimeMillis());
        }
        if (isNew) {
            notifyOnline(true, device.getDeviceMac());
        }
    }

    // probes the registered devices, and drops those silent for three intervals
    private void keepAlive() {
        DatagramSocket s = socket;
        if (s == null) {
            return;
        }
        List<String> macs;
        synchronized (keepAliveMacs) {
            macs = new ArrayList<>(keepAliveMacs);
        }
        for (String mac : macs) {
            try {
                probe(s, mac);
            } catch (IOException e) {
                Log.w(TAG, "keep-alive " + mac + ": " + e);
            }
        }
        List<String> gone = new ArrayList<>();
        long deadline = System.currentTimeMillis() - 3 * keepAliveInterval;
        synchronized (lanDevices) {
            Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                if (entry.getValue() < deadline) {
                    it.remove();
                    lanDevices.remove(entry.getKey());
                    gone.add(entry.getKey());
                }
            }
        }
        for (String mac : gone) {
            notifyOnline(false, mac);
        }
    }

    // to the device's last address, or broadcast while it is unknown
    private void probe(DatagramSocket s, String mac) throws IOException {
        UdpDeviceDataBean device;
        synchronized (lanDevices) {
            device = lanDevices.get(mac);
        }
        PacketModel packet = new PacketModel();
        packet.setCommand(PacketUtils.CMD_KEEP_ALIVE);
        packet.setMacAddr(mac);
        packet.setSeqId(ByteUtils.createSeqId());
        byte[] data = PacketUtils.encode(packet);
        InetAddress address = InetAddress.getByName(device != null ? device.getIp() : broadcastAddress);
        int port = device != null ? device.getPort() : devicePort;
        s.send(new DatagramPacket(data, data.length, address, port));
    }

    private void notifyOnline(boolean online, String mac) {
        for (OnDeviceOnlineListener listener : onlineListeners) {
            listener.onDeviceOnline(online, mac);
        }
    }
}
