/*
 * Exercises the shared ProtocolManager singleton with one product protocol. Command 0104 is a
 * five-byte config layout (update flag, power, mode, two-byte temp), and 0105 is an eight-byte run
 * layout (two-byte temp, six-byte mac). Before each test, the XML is saved through saveProtocol as
 * Base64 content inside a server-style JSON reply. After each test, the update flag is switched
 * off, so one test's setting does not carry into the next. The tests encode JSON to body bytes and
 * decode it back, check what the database caches and which inputs raise EncodeException.
 */
package com.calsalio.xml.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.db.DeviceProtocolDao;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {
    private static final String XML = "<protocols productId=\"1024\" productVersion=\"3\" deviceType=\"11\" deviceSubType=\"2\">"
            + "<protocol command=\"0104\" type=\"config\">"
            + "<field property=\"updateFlag\" index=\"0\" length=\"1\"/>"
            + "<field property=\"power\" index=\"1\" length=\"1\"/>"
            + "<field property=\"mode\" index=\"2\" length=\"1\"/>"
            + "<field property=\"temp\" index=\"3\" length=\"2\"/>"
            + "</protocol>"
            + "<protocol command=\"0105\" type=\"run\">"
            + "<field property=\"temp\" index=\"0\" length=\"2\"/>"
            + "<field property=\"mac\" index=\"2\" length=\"6\"/>"
            + "</protocol></protocols>";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ProtocolManager manager = ProtocolManager.getInstance();

    @Before
    public void saveProtocolFromServer() {
        // NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON string literal.
        String content = Base64.encodeToString(XML.getBytes(), Base64.NO_WRAP);
        ProtocolDataModel model = manager.saveProtocol(context, "{\"productId\":1024,\"protocolDate\":\"20260101\","
                + "\"list\":[{\"protocolId\":\"p1\",\"productVersion\":3,\"content\":\"" + content + "\"}]}");
        assertEquals(3, model.getList().get(0).getProductVersion());
    }

    @After
    public void updateFlagOff() {
        manager.setUpdateFlag(false);
    }

    @Test
    public void protocolXmlTurnsJsonToBytesAndBack() throws Exception {
        assertTrue(manager.isInit());
        // Unset fields default to 0, and updateFlag is rendered as a two-digit hex string rather
        // than a number.
        assertEquals("{\"updateFlag\":\"00\",\"power\":0,\"mode\":0,\"temp\":0}", manager.getConfigJson(1024));

        PacketDataBean packet = packet(0x0104, "{\"power\":1,\"temp\":300}");
        byte[] body = manager.encode(packet);
        // Bytes follow the field indexes: flag 0, power 1, mode 0, then temp 300 = 0x012C, written
        // big-endian as 0x01, 0x2C.
        assertArrayEquals(new byte[]{0, 1, 0, 0x01, 0x2C}, body);

        packet.setBody(body);
        // Decoding the same body gives back the fields sent, plus the zero fields that were left
        // out.
        assertEquals("{\"updateFlag\":\"00\",\"power\":1,\"mode\":0,\"temp\":300}", manager.decode(packet));
    }

    @Test
    public void protocolIsCachedInTheDatabase() {
        DeviceBean device = new DeviceBean();
        device.setProductId(1024);
        // The cached version is the protocolDate of the reply saved in setUp.
        assertEquals("20260101", manager.getLocalProtocolVersion(context, device));

        // no update from the server: the cached protocol is used
        ProtocolDataModel model = manager.saveProtocol(context, "{\"productId\":1024,\"protocolDate\":\"20260101\",\"list\":[]}");
        // The returned model still carries productVersion 3, read back from the database.
        assertEquals(3, model.getList().get(0).getProductVersion());
    }

    /** Catches only the first of the server's protocol files being kept for the next start. */
    @Test
    public void everyProtocolFileOfTheProductIsCached() {
        String v3 = Base64.encodeToString(XML.getBytes(), Base64.NO_WRAP);
        String v4 = Base64.encodeToString(XML.replace("productVersion=\"3\"", "productVersion=\"4\"").getBytes(), Base64.NO_WRAP);
        manager.saveProtocol(context, "{\"productId\":1024,\"protocolDate\":\"20260102\",\"list\":["
                + "{\"protocolId\":\"p1\",\"productVersion\":3,\"content\":\"" + v3 + "\"},"
                + "{\"protocolId\":\"p2\",\"productVersion\":4,\"content\":\"" + v4 + "\"}]}");
        // Reads straight from the DAO, so the check is on what is stored rather than on the
        // returned model.
        String cached = new DeviceProtocolDao(context).getByProductId(1024).getBase64data();
        assertTrue(cached.contains(v3) && cached.contains(v4));
    }

    @Test
    public void byteRulesAndErrors() throws Exception {
        PacketDataBean run = packet(0x0105, null);
        // Eight bytes: 0xFFFE is read unsigned as 65534, and the six mac bytes become one
        // uppercase hex string.
        run.setBody(new byte[]{(byte) 0xFF, (byte) 0xFE, 0x11, 0x22, 0x33, 0x44, 0x55, (byte) 0xAA});
        assertEquals("{\"temp\":65534,\"mac\":\"11223344 55AA\"}".replace(" ", ""), manager.decode(run));

        // Seven bytes is one short of the run layout, so decoding must fail.
        run.setBody(new byte[7]);
        expectEncodeException(run, false);
        // 256 does not fit the one-byte power field.
        expectEncodeException(packet(0x0104, "{\"power\":256}"), true);
        // 0x0106 has no protocol entry.
        expectEncodeException(packet(0x0106, "{\"power\":1}"), true);
    }

    @Test
    public void updateFlagMarksTheBytesOfTheFieldsSent() throws Exception {
        manager.setUpdateFlag(true);
        // power is byte 1, temp bytes 3-4: bits 1, 3 and 4
        assertEquals("{\"power\":1,\"temp\":300,\"updateFlag\":\"1A\"}",
                manager.calcUpdateFlag(packet(0, "{\"power\":1,\"temp\":300}")));
        // encode writes the computed flag into byte 0: 2 + 8 + 16 = 26 = 0x1A.
        assertEquals(0x1A, manager.encode(packet(0x0104, "{\"power\":1,\"temp\":300}"))[0]);
        // a flag the caller sends is kept
        assertEquals("{\"power\":1,\"updateFlag\":\"01\"}",
                manager.calcUpdateFlag(packet(0, "{\"power\":1,\"updateFlag\":\"01\"}")));

        manager.setUpdateFlag(false);
        // With the flag off, the JSON passes through with no updateFlag added.
        assertEquals("{\"power\":1}", manager.calcUpdateFlag(packet(0, "{\"power\":1}")));
    }

    /**
     * Device type 11, subtype 2 and data version 3 match the XML's deviceType, deviceSubType and
     * productVersion.
     */
    private static PacketDataBean packet(int command, String json) {
        PacketDataBean packet = new PacketDataBean();
        packet.setDeviceType((short) 11);
        packet.setDeviceSubType((byte) 2);
        packet.setDataVersion(3);
        packet.setCommand((short) command);
        packet.setJson(json);
        return packet;
    }

    /**
     * A normal return fails the test, and an unchecked exception of any other type propagates, so
     * only EncodeException passes.
     */
    private void expectEncodeException(PacketDataBean packet, boolean encode) {
        try {
            if (encode) {
                manager.encode(packet);
            } else {
                manager.decode(packet);
            }
            fail("no EncodeException");
        } catch (EncodeException expected) {
        }
    }
}
