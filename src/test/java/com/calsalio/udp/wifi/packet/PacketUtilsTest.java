/*
 * Checks PacketUtils' frame encoding and decoding byte by byte: an encoded discovery reply
 * compared with its expected header, its CRC and the fields decode recovers, the CRC check value,
 * and a set of damaged frames for which decode must return null.
 */
package com.calsalio.udp.wifi.packet;

import com.calsalio.udp.wifi.model.PacketModel;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The UDP frame: layout, CRC, and the frames decode must refuse.
 */
public class PacketUtilsTest {

    @Test
    public void encodesTheFrameLayoutAndDecodesItBack() {
        PacketModel p = new PacketModel();
        p.setVersion(PacketUtils.VERSION_OPEN);
        p.setCommand(PacketUtils.CMD_DISCOVER_REPLY);
        p.setMacAddr("a1:b2:c3:d4:e5:f6");
        p.setDeviceType(0x0102);
        p.setDeviceSubType(0xF0);
        p.setSeqId("8000000A");
        p.setUserKey(new byte[]{'k'});
        p.setBody("{\"id\":7}".getBytes(StandardCharsets.UTF_8));
        byte[] data = PacketUtils.encode(p);

        // The layout is 0xF2, version, a two-byte length, a two-byte command, 6 MAC bytes, a
        // two-byte type, a one-byte subtype and a 4-byte seq id, which make 19 bytes, then the key
        // length and key; 19 + 1 + 1 key byte + 8 body bytes + 2 CRC bytes give the length 31.
        byte[] head = {(byte) 0xF2, 0x0B, 0, 31, 0x04, 0x02,
                (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6,
                0x01, 0x02, (byte) 0xF0, (byte) 0x80, 0, 0, 0x0A, 1, 'k'};
        assertArrayEquals(head, Arrays.copyOf(data, head.length));
        // The CRC covers every byte but the last two and is stored high byte first, at indexes 29
        // and 30.
        int crc = PacketUtils.crc16(data, 0, data.length - 2);
        assertEquals(crc >> 8, data[29] & 0xff);
        assertEquals(crc & 0xff, data[30] & 0xff);

        PacketModel q = PacketUtils.decode(data, data.length);
        assertEquals(PacketUtils.CMD_DISCOVER_REPLY, q.getCommand());
        // The MAC comes back upper case without colons, and the seq id as 8 hex digits.
        assertEquals("A1B2C3D4E5F6", q.getMacAddr());
        assertEquals(0x0102, q.getDeviceType());
        assertEquals(0xF0, q.getDeviceSubType());
        assertEquals("8000000A", q.getSeqId());
        assertArrayEquals(new byte[]{'k'}, q.getUserKey());
        assertEquals("{\"id\":7}", q.getJson());
        // a discovery answer's body starts with the customer id: '{"id' as a number
        assertEquals(0x7B226964, q.getDeviceInfo().getCustomerId());
        assertEquals(true, q.getDeviceInfo().isOpenProtocol());
    }

    @Test
    public void crcIsCcittFromFfff() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x29B1 is the standard check value of CRC-16 with polynomial 0x1021 and start 0xFFFF
        // over "123456789".
        assertEquals(0x29B1, PacketUtils.crc16(check, 0, check.length));
    }

    @Test
    public void decodeRefusesBrokenFrames() {
        PacketModel p = new PacketModel();
        p.setCommand(PacketUtils.CMD_CONFIG_DATA);
        p.setBody(new byte[]{1, 2, 3});
        byte[] good = PacketUtils.encode(p);
        assertEquals(PacketUtils.CMD_CONFIG_DATA, PacketUtils.decode(good, good.length).getCommand());
        // a HeT frame's body is not text
        assertNull(PacketUtils.decode(good, good.length).getJson());

        byte[] badHead = good.clone();
        badHead[0] = 0x5A;
        assertNull(PacketUtils.decode(badHead, badHead.length));

        byte[] badCrc = good.clone();
        // good.length - 3 is the last body byte, just before the CRC, so only the CRC check can
        // catch the flipped bit.
        badCrc[good.length - 3] ^= 1;
        assertNull(PacketUtils.decode(badCrc, badCrc.length));

        // length field says more than was received
        assertNull(PacketUtils.decode(Arrays.copyOf(good, good.length + 1), good.length + 1));
        assertNull(PacketUtils.decode(good, good.length - 1));

        // key length running past the frame (with a matching CRC)
        byte[] longKey = good.clone();
        // Index 19 is the key-length byte; 200 runs far past this short frame, and the CRC is
        // rewritten so the refusal has to come from the length check.
        longKey[19] = (byte) 200;
        int crc = PacketUtils.crc16(longKey, 0, longKey.length - 2);
        longKey[longKey.length - 2] = (byte) (crc >> 8);
        longKey[longKey.length - 1] = (byte) crc;
        assertNull(PacketUtils.decode(longKey, longKey.length));

        // A zero-filled buffer lacks the 0xF2 start byte and is refused.
        assertNull(PacketUtils.decode(new byte[21], 21));
    }
}
