package com.calsalio.udp.wifi.packet;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encodes and decodes the UDP frame shared by the app and the devices:
 * <pre>
 * offset size
 *   0     1   head 0xF2
 *   1     1   protocol version: 0x0A HeT, 0x0B open platform (body is JSON text)
 *   2     2   frame length, head to CRC
 *   4     2   command
 *   6     6   device MAC (zero when the app talks to every device)
 *  12     2   device type
 *  14     1   device subtype
 *  15     4   sequence id
 *  19     1   user key length k
 *  20     k   user key
 *  20+k   n   body
 *  end    2   CRC-16 (CCITT, init 0xFFFF) over everything before it
 * </pre>
 * All numbers are high byte first.
 */
public class PacketUtils {

    public static final byte HEAD = (byte) 0xF2;
    public static final byte VERSION_HET = 0x0A;
    public static final byte VERSION_OPEN = 0x0B;

    // device to app: config, run and error data
    public static final short CMD_CONFIG_DATA = 0x0001;
    public static final short CMD_RUN_DATA = 0x0002;
    public static final short CMD_ERROR_DATA = 0x0004;
    // app to device, with the user key: ask for the config, set the config
    public static final short CMD_REQUEST_CONFIG = 0x0104;
    public static final short CMD_SET_CONFIG = 0x0105;
    // keep-alive probe for one MAC and the device's answer
    public static final short CMD_KEEP_ALIVE = 0x0010;
    public static final short CMD_KEEP_ALIVE_REPLY = 0x0011;
    // discovery broadcast and the answer, whose body is the 4-byte customer id
    public static final short CMD_DISCOVER = 0x0401;
    public static final short CMD_DISCOVER_REPLY = 0x0402;
    // network config to a device in binding and its answer: the router config (raw bind data) or,
    // with the user key, the server config (BindDataInteractions.sendConfig)
    public static final short CMD_BIND_CONFIG = (short) 0x8100;
    public static final short CMD_BIND_CONFIG_REPLY = (short) 0x8200;

    private static final int HEADER_LENGTH = 20;
    private static final int MIN_LENGTH = HEADER_LENGTH + 2;

    /**
     * Writes the packet's frame into its data and returns it.
     */
    public static byte[] encode(PacketModel packet) {
        byte[] key = packet.getUserKey() == null ? new byte[0] : packet.getUserKey();
        byte[] body = packet.getBody() == null ? new byte[0] : packet.getBody();
        if (key.length > 0xff) {
            throw new IllegalArgumentException("user key longer than 255 bytes");
        }
        int length = HEADER_LENGTH + key.length + body.length + 2;
        if (length > 0xffff) {
            throw new IllegalArgumentException("packet too long: " + length);
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.put(HEAD);
        buffer.put(packet.getVersion() == 0 ? VERSION_HET : packet.getVersion());
        buffer.putShort((short) length);
        buffer.putShort(packet.getCommand());
        buffer.put(macToBytes(packet.getMacAddr()));
        buffer.putShort((short) packet.getDeviceType());
        buffer.put((byte) packet.getDeviceSubType());
        buffer.putInt(packet.getSeqId() == null ? 0 : (int) Long.parseLong(packet.getSeqId(), 16));
        buffer.put((byte) key.length);
        buffer.put(key);
        buffer.put(body);
        buffer.putShort((short) crc16(buffer.array(), 0, length - 2));
        packet.setData(buffer.array());
        return packet.getData();
    }

    /**
     * Reads a received datagram; the packet and its device info take the sender's address.
     */
    public static PacketModel decode(DatagramPacket datagram) {
        byte[] data = new byte[datagram.getLength()];
        System.arraycopy(datagram.getData(), datagram.getOffset(), data, 0, data.length);
        PacketModel packet = decode(data, data.length);
        if (packet != null) {
            packet.setIp(datagram.getAddress().getHostAddress());
            packet.setPort(datagram.getPort());
            packet.getDeviceInfo().setIp(packet.getIp());
            packet.getDeviceInfo().setPort(packet.getPort());
        }
        return packet;
    }

    /**
     * Reads the first length bytes as one frame. Null when the head, length or CRC is wrong.
     */
    public static PacketModel decode(byte[] data, int length) {
        if (data == null || length < MIN_LENGTH || length > data.length || data[0] != HEAD) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
        buffer.get();
        byte version = buffer.get();
        if ((buffer.getShort() & 0xffff) != length) {
            return null;
        }
        int crc = ((data[length - 2] & 0xff) << 8) | (data[length - 1] & 0xff);
        if (crc != crc16(data, 0, length - 2)) {
            return null;
        }
        PacketModel packet = new PacketModel();
        packet.setVersion(version);
        packet.setCommand(buffer.getShort());
        byte[] mac = new byte[6];
        buffer.get(mac);
        packet.setMacAddr(ByteUtils.toMacAddress(mac));
        packet.setDeviceType(buffer.getShort() & 0xffff);
        packet.setDeviceSubType(buffer.get() & 0xff);
        packet.setSeqId(String.format("%08X", buffer.getInt()));
        int keyLength = buffer.get() & 0xff;
        if (HEADER_LENGTH + keyLength + 2 > length) {
            return null;
        }
        if (keyLength > 0) {
            byte[] key = new byte[keyLength];
            buffer.get(key);
            packet.setUserKey(key);
        }
        byte[] body = new byte[length - HEADER_LENGTH - keyLength - 2];
        buffer.get(body);
        packet.setBody(body);
        if (version == VERSION_OPEN && body.length > 0) {
            packet.setJson(new String(body, StandardCharsets.UTF_8));
        }

        UdpDeviceDataBean device = new UdpDeviceDataBean();
        device.setDeviceMac(packet.getMacAddr());
        device.setDeviceType(packet.getDeviceType());
        device.setDeviceSubType(packet.getDeviceSubType());
        device.setOpenProtocol(version == VERSION_OPEN);
        if (packet.getCommand() == CMD_DISCOVER_REPLY && body.length >= 4) {
            device.setCustomerId(ByteBuffer.wrap(body).getInt());
        }
        packet.setDeviceInfo(device);
        packet.setData(Arrays.copyOf(data, length));
        return packet;
    }

    /**
     * CRC-16/CCITT: polynomial 0x1021, start 0xFFFF, no reflection; "123456789" gives 0x29B1.
     */
    public static int crc16(byte[] data, int offset, int length) {
        int crc = 0xffff;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    // "AABBCCDDEEFF" (colons allowed) to 6 bytes; null or empty is all zero
    private static byte[] macToBytes(String mac) {
        byte[] bytes = new byte[6];
        if (mac == null || mac.isEmpty()) {
            return bytes;
        }
        String hex = mac.replace(":", "");
        if (hex.length() != 12) {
            throw new IllegalArgumentException("bad MAC: " + mac);
        }
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
