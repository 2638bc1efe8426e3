// Stand-in for a WiFi device module on the LAN (no real devices here). It listens on a UDP port of
// 127.0.0.1 and answers the frames of com.calsalio.udp as a device would: discovery, keep-alive,
// config request and config set (with its user key), bind config (router data, or the server
// config with the user key the cloud gave, which the device then keeps), and the open-platform
// local server scan.
package udpdevice;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.packet.PacketUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class UdpDevice {

    public static final short CMD_LOCAL_SERVER_SCAN = (short) 0x9400;
    public static final short CMD_LOCAL_SERVER_REPLY = (short) 0x9200;

    private final String mac;
    private final int type;
    private final int subType;
    private final int customerId;
    private volatile byte[] userKey;
    private final byte version;
    private volatile byte[] config;
    private volatile byte[] bindConfig;
    private volatile String server;
    private volatile byte[] localServer;
    private DatagramSocket socket;

    public UdpDevice(String mac, int type, int subType, int customerId, byte[] userKey, boolean open, byte[] config) {
        this.mac = mac;
        this.type = type;
        this.subType = subType;
        this.customerId = customerId;
        this.userKey = userKey;
        this.version = open ? PacketUtils.VERSION_OPEN : PacketUtils.VERSION_HET;
        this.config = config;
    }

    /** Listens on 127.0.0.1:port (0: any free port). */
    public UdpDevice start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::loop, "udp-device-" + mac);
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public byte[] getConfig() {
        return config;
    }

    /** The body of the last bind config frame, or null. */
    public byte[] getBindConfig() {
        return bindConfig;
    }

    /** The server of the last server config, "ip:port", or null. */
    public String getServer() {
        return server;
    }

    /** The user key the device answers to: the one it was made with, or the last server config's. */
    public byte[] getUserKey() {
        return userKey;
    }

    /** Makes the device answer the local server scan with this server (4-byte IP, port, product id). */
    public void setLocalServer(byte[] ip, int port, int productId) {
        localServer = ByteBuffer.allocate(10).put(ip).putShort((short) port).putInt(productId).array();
    }

    public void close() {
        socket.close();
    }

    private void loop() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
                PacketModel in = PacketUtils.decode(datagram);
                if (in != null) {
                    answer(in, datagram);
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(PacketModel in, DatagramPacket from) throws IOException {
        boolean forMe = mac.equals(in.getMacAddr());
        boolean keyOk = in.getUserKey() != null && Arrays.equals(userKey, in.getUserKey());
        switch (in.getCommand()) {
            case PacketUtils.CMD_DISCOVER:
                reply(from, PacketUtils.CMD_DISCOVER_REPLY, ByteBuffer.allocate(4).putInt(customerId).array());
                break;
            case PacketUtils.CMD_KEEP_ALIVE:
                if (forMe) {
                    reply(from, PacketUtils.CMD_KEEP_ALIVE_REPLY, null);
                }
                break;
            case PacketUtils.CMD_REQUEST_CONFIG:
                if (keyOk) {
                    reply(from, PacketUtils.CMD_CONFIG_DATA, config);
                }
                break;
            case PacketUtils.CMD_SET_CONFIG:
                if (forMe && keyOk) {
                    config = in.getBody();
                    reply(from, PacketUtils.CMD_CONFIG_DATA, config);
                }
                break;
            case PacketUtils.CMD_BIND_CONFIG:
                if (in.getUserKey() != null) {
                    server = readServer(in);
                    userKey = in.getUserKey();
                } else {
                    bindConfig = in.getBody();
                }
                reply(from, PacketUtils.CMD_BIND_CONFIG_REPLY, null);
                break;
            case CMD_LOCAL_SERVER_SCAN:
                if (localServer != null) {
                    reply(from, CMD_LOCAL_SERVER_REPLY, localServer);
                }
                break;
            default:
                break;
        }
    }

    // HeT body: IP (4 bytes), port (2 bytes); open body: {"serverIp":..,"serverPort":..}
    private static String readServer(PacketModel in) {
        if (in.getJson() != null) {
            try {
                JSONObject json = new JSONObject(in.getJson());
                return json.getString("serverIp") + ":" + json.getInt("serverPort");
            } catch (JSONException e) {
                return null;
            }
        }
        ByteBuffer body = ByteBuffer.wrap(in.getBody());
        return (body.get() & 0xff) + "." + (body.get() & 0xff) + "." + (body.get() & 0xff) + "."
                + (body.get() & 0xff) + ":" + (body.getShort() & 0xffff);
    }

    private void reply(DatagramPacket to, short command, byte[] body) throws IOException {
        PacketModel out = new PacketModel();
        out.setVersion(version);
        out.setCommand(command);
        out.setMacAddr(mac);
        out.setDeviceType(type);
        out.setDeviceSubType(subType);
        out.setBody(body);
        byte[] data = PacketUtils.encode(out);
        socket.send(new DatagramPacket(data, data.length, to.getAddress(), to.getPort()));
    }
}
