/*
 * Holds one UDP socket per instance, shared by two daemon threads: a discovery sender started by
 * startDiscovery, and a receiver started by open, which startDiscovery, sendConfig and send all
 * call first. The receiver decodes each datagram. It passes discover replies to the listener given
 * at construction and bind-config replies to the one set by setOnDeviceRecvSsidListener, and it
 * makes both calls on its own thread. stopDiscovery ends both threads by interrupting the sender
 * and closing the socket. A later send or startDiscovery opens a fresh socket and receiver.
 */
package com.calsalio.udp.core.smartlink;

import android.content.Context;
import android.util.Log;

import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * UDP talk with devices during binding: discovers devices by broadcast, sends them the network
 * config (raw bind data, and the server config once the cloud bind is done), and reports the
 * devices that answer. Discovery and raw data use the broadcast address and device port of
 * UdpDataManager. Its socket opens on first use and closes in stopDiscovery.
 */
public class BindDataInteractions {

    private static final String TAG = "BindDataInteractions";
    // one discovery broadcast a second
    private static final long DISCOVER_INTERVAL = 1000;

    /**
     * Null is allowed; discover replies then go nowhere.
     */
    private final OnDeviceDiscoverListener<UdpDeviceDataBean> discoverListener;
    /**
     * Set without the lock and read by the receiver thread, so it may be set or changed while
     * binding runs.
     */
    private OnDeviceRecvSsidListener onDeviceRecvSsidListener;
    /**
     * Null until open and again after stopDiscovery; sendTo and the receiver each work on their
     * own captured reference.
     */
    private DatagramSocket socket;
    /**
     * Non-null while a discovery sender runs, which keeps a second call from starting another one.
     */
    private Thread discoverThread;

    public BindDataInteractions(OnDeviceDiscoverListener<UdpDeviceDataBean> discoverListener) {
        this.discoverListener = discoverListener;
    }

    public void setOnDeviceRecvSsidListener(OnDeviceRecvSsidListener onDeviceRecvSsidListener) {
        this.onDeviceRecvSsidListener = onDeviceRecvSsidListener;
    }

    /**
     * Broadcasts discovery every second until stopDiscovery.
     */
    public synchronized void startDiscovery(Context context) throws IOException {
        // The socket must exist before the first broadcast; open does nothing when one is already
        // there.
        open();
        if (discoverThread != null) {
            return;
        }
        discoverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        PacketModel packet = new PacketModel();
                        packet.setCommand(PacketUtils.CMD_DISCOVER);
                        packet.setSeqId(ByteUtils.createSeqId());
                        // Each round gets a fresh sequence id, and the MAC is left null so the
                        // frame carries an all-zero MAC, addressing every device.
                        sendTo(UdpDataManager.getBroadcastAddress(), PacketUtils.encode(packet));
                        Thread.sleep(DISCOVER_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    } catch (IOException e) {
                        Log.w(TAG, "discover: " + e);
                        try {
                            Thread.sleep(DISCOVER_INTERVAL);
                        } catch (InterruptedException ie) {
                            break;
                        }
                    }
                }
            }
        }, "BindDataInteractions-discover-" + ByteUtils.uniqueId());
        // A daemon thread does not keep the JVM alive if stopDiscovery is never called.
        discoverThread.setDaemon(true);
        discoverThread.start();
    }

    public synchronized void stopDiscovery(Context context) {
        if (discoverThread != null) {
            // The interrupt wakes the sender from its sleep, and nulling the field lets a later
            // startDiscovery create a new one.
            discoverThread.interrupt();
            discoverThread = null;
        }
        if (socket != null) {
            // Closing makes the receiver's blocked receive throw, which ends receiveLoop, so
            // replies to sendConfig and send also stop until the next open.
            socket.close();
            socket = null;
        }
    }

    /**
     * Tells a bound device where its server is: a bind-config frame carrying the user key, sent
     * to the device's IP and port. Body of a HeT frame: server IP (4 bytes), server port
     * (2 bytes); of an open-protocol frame: JSON {"serverIp":..,"serverPort":..}.
     */
    public void sendConfig(String serverIp, short serverPort, String userKey, String deviceIp, boolean openProtocol, int devicePort) {
        // Widens the signed short to 0..65535: (short) 0xC350 is -15536 and becomes 50000.
        int port = serverPort & 0xffff;
        byte[] body;
        if (openProtocol) {
            body = ("{\"serverIp\":\"" + serverIp + "\",\"serverPort\":" + port + "}").getBytes(StandardCharsets.UTF_8);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String[] parts = serverIp.split("\\.");
            for (int i = 0; i < 4; i++) {
                out.write(Integer.parseInt(parts[i]));
            }
            out.write(ByteUtils.toPortBytes(port), 0, 2);
            body = out.toByteArray();
        }

        PacketModel packet = new PacketModel();
        // The device's protocol picks the frame version, and that version matches the body format
        // built above.
        packet.setVersion(openProtocol ? PacketUtils.VERSION_OPEN : PacketUtils.VERSION_HET);
        packet.setCommand(PacketUtils.CMD_BIND_CONFIG);
        packet.setSeqId(ByteUtils.createSeqId());
        // A null key is encoded with key length 0.
        packet.setUserKey(userKey == null ? null : userKey.getBytes(StandardCharsets.UTF_8));
        packet.setBody(body);
        try {
            // Opening here lets the config go out, and its reply be heard, even when discovery was
            // never started or was already stopped.
            open();
            // Goes to the port the caller gives, whereas send uses UdpDataManager's device port.
            sendTo(deviceIp, devicePort, PacketUtils.encode(packet));
        } catch (IOException e) {
            Log.w(TAG, "sendConfig " + deviceIp + ": " + e);
        }
    }

    /**
     * Sends data built by the caller (the bind config body) to one address, in a bind-config
     * frame.
     */
    public void send(String deviceIP, byte[] data) {
        // The version is left 0, so encode writes the HeT version, and the MAC stays all zero.
        PacketModel packet = new PacketModel();
        packet.setCommand(PacketUtils.CMD_BIND_CONFIG);
        packet.setSeqId(ByteUtils.createSeqId());
        packet.setBody(data);
        try {
            open();
            sendTo(deviceIP, PacketUtils.encode(packet));
        } catch (IOException e) {
            Log.w(TAG, "send " + deviceIP + ": " + e);
        }
    }

    /**
     * Synchronized on the instance, like startDiscovery and stopDiscovery, so concurrent senders
     * create at most one socket.
     */
    private synchronized void open() throws IOException {
        if (socket != null) {
            return;
        }
        // Binds to a free port chosen by the system, and device replies come back to that port.
        final DatagramSocket s = new DatagramSocket();
        s.setBroadcast(true);
        // The receiver is given s rather than the field, so it keeps reading the socket it was
        // made for even after the field is nulled or replaced.
        socket = s;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop(s);
            }
        }, "BindDataInteractions-recv-" + ByteUtils.uniqueId());
        receiver.setDaemon(true);
        receiver.start();
    }

    private void sendTo(String ip, byte[] data) throws IOException {
        sendTo(ip, UdpDataManager.getDevicePort(), data);
    }

    private void sendTo(String ip, int port, byte[] data) throws IOException {
        // Read once into a local so a concurrent stopDiscovery cannot null it between the check
        // and the send; a socket closed in the meantime makes send throw.
        DatagramSocket s = socket;
        if (s == null) {
            throw new IOException("stopped");
        }
        s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
    }

    private void receiveLoop(DatagramSocket s) {
        // One buffer serves every datagram; it can be reused because decode copies the received
        // bytes out before the next receive.
        byte[] buffer = new byte[2048];
        // The loop ends once the socket is closed: receive on a closed socket throws, and the
        // break handles that.
        while (!s.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(datagram);
            } catch (IOException e) {
                break;
            }
            // A longer datagram is cut to 2048 bytes, so its length field no longer matches and
            // decode returns null, just as it does for a bad head or CRC.
            PacketModel packet = PacketUtils.decode(datagram);
            if (packet == null) {
                continue;
            }
            if (packet.getCommand() == PacketUtils.CMD_DISCOVER_REPLY) {
                if (discoverListener != null) {
                    // Replies are not de-duplicated here, so a device that answers every broadcast
                    // is reported each time.
                    discoverListener.onDeviceDiscovered(packet.getDeviceInfo());
                }
            } else if (packet.getCommand() == PacketUtils.CMD_BIND_CONFIG_REPLY) {
                // Read once so a concurrent setter cannot change it between the check and the
                // call.
                OnDeviceRecvSsidListener listener = onDeviceRecvSsidListener;
                if (listener != null) {
                    listener.onDeviceRecvSsid(packet.getDeviceInfo());
                }
            }
        }
    }
}
