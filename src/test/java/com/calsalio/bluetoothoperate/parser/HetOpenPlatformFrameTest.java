/*
 * Checks the 0x3A frame codec byte by byte. HetCmdAssemble.Builder builds frames,
 * HetOpenPlatformParser joins and validates incoming pieces and encodes outgoing ones, and
 * HetOpenPlatformEncrypt supplies AES under KEY. Encryption on the parser depends on its state:
 * with a crypt set it still encodes plainly until it has parsed a command 32 frame. After that,
 * command 34 frames go encrypted while command 50 stays plain.
 */
package com.calsalio.bluetoothoperate.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant.HetCmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.utils.CRCUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The 0x3A frame: layout and check byte, rebuilding from notifications, and AES once a command
 * 32 from the device asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class HetOpenPlatformFrameTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void frameIsStartLengthVersionCommandDataAndCrc8() {
        // Pins CRCUtil to a known result for the input 123456789 before checking frames that
        // depend on it.
        assertEquals((byte) 0xF4, CRCUtil.calculateCrc("123456789".getBytes(StandardCharsets.US_ASCII)));

        byte[] frame = new HetCmdAssemble.Builder()
                .commandFlag(HetCmdConstant.responseCode34)
                .data(new byte[]{0x01, 0x02})
                .assemble();

        // Layout traced: start byte 0x3A, then length 0x0006, which counts version (1), command
        // (2), data (2) and check byte (1). Then version 0x01, command 0x0022 = 34, data 01 02,
        // and last the check byte.
        assertArrayEquals(new byte[]{0x3A, 0x00, 0x06, 0x01, 0x00, 0x22, 0x01, 0x02, 0x1A}, frame);
    }

    @Test
    public void parserJoinsNotificationsAndDropsABadCheckByte() {
        byte[] frame = new HetCmdAssemble.Builder()
                .commandFlag(HetCmdConstant.requestCode34)
                .data(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15})
                .assemble();
        HetOpenPlatformParser parser = new HetOpenPlatformParser();

        // The 15-byte body makes a 22-byte frame. The first 20 bytes alone are incomplete, so
        // parse keeps them and returns null.
        assertNull(parser.parse(Arrays.copyOfRange(frame, 0, 20)));
        // The last 2 bytes complete the frame and the same parser instance returns it, so partial
        // bytes are buffered in the parser between calls.
        HetOpenPlatformCmdInfo info = (HetOpenPlatformCmdInfo) parser.parse(Arrays.copyOfRange(frame, 20, frame.length));
        assertNotNull(info);
        assertEquals(0xA022, info.getCmd());
        // getData is the body only, from after the command to before the check byte; getExtra
        // keeps the whole frame.
        assertArrayEquals(Arrays.copyOfRange(frame, 6, frame.length - 1), info.getData());
        assertArrayEquals(frame, (byte[]) info.getExtra());

        byte[] bad = new HetCmdAssemble.Builder().commandFlag(HetCmdConstant.requestCode34).assemble();
        // Raising the last byte by one breaks the check byte. A fresh parser is used so no bytes
        // left over in the first one mix in.
        bad[bad.length - 1]++;
        assertNull(new HetOpenPlatformParser().parse(bad));
    }

    @Test
    public void command32TurnsOnAesExceptForPlainCommands() {
        HetOpenPlatformParser parser = new HetOpenPlatformParser();
        HetOpenPlatformEncrypt crypt = new HetOpenPlatformEncrypt();
        crypt.setKey(KEY);
        parser.setCrypt(crypt);
        byte[] body = {1, 2, 3, 4};

        // before the device asks, frames go plain
        byte[] plain = new HetCmdAssemble.Builder().commandFlag(HetCmdConstant.responseCode34).data(body).assemble();
        // Setting a crypt is not enough; until a command 32 arrives, encode returns the frame
        // unchanged.
        assertArrayEquals(plain, parser.encode(new CmdInfo().setTag(plain)));

        // Parsing a command 32 frame from the device switches this parser to encryption for later
        // encodes.
        parser.parse(new HetCmdAssemble.Builder().commandFlag(HetCmdConstant.requestCode32).data(new byte[]{1}).assemble());

        CmdInfo sent = new CmdInfo().setTag(plain);
        byte[] encrypted = parser.encode(sent);
        // encode also writes the encrypted frame back into the CmdInfo tag, so the sender holds
        // what actually went out.
        assertArrayEquals(encrypted, (byte[]) sent.getTag());
        // The 4-byte body is padded to one 16-byte block: 16 + 7 header and check bytes = 23, and
        // the length byte becomes 16 + 4 = 20.
        assertEquals(16 + 7, encrypted.length);
        assertEquals(16 + 4, encrypted[2]);
        assertFalse(Arrays.equals(Arrays.copyOf(body, 16), Arrays.copyOfRange(encrypted, 6, 22)));
        // The check byte is recomputed over the encrypted bytes from the length field to the end
        // of the body.
        assertEquals(CRCUtil.calculateCrc(Arrays.copyOfRange(encrypted, 1, 22)), encrypted[22]);

        // command 50 stays plain
        byte[] code50 = new HetCmdAssemble.Builder().commandFlag(HetCmdConstant.responseCode50).data(body).assemble();
        assertArrayEquals(code50, parser.encode(new CmdInfo().setTag(code50)));

        // an encrypted answer is read back to the padded body
        byte[] answer = crypt.encrypt(new HetCmdAssemble.Builder().commandFlag(HetCmdConstant.requestCode34).data(body).assemble());
        CmdInfo received = parser.parse(answer);
        // Decryption gives back the padded block, so callers see the body followed by padding.
        assertArrayEquals(Arrays.copyOf(body, 16), received.getData());
    }
}
