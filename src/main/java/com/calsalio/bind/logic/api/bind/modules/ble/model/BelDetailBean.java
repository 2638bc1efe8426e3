/*
 * Turns one Bluetooth LE scan result into a serializable device record. parse() copies the name,
 * address and signal from the BluetoothDevice, flags names with the "het-" prefix and reads type
 * ids from the dash-separated name. It then passes the raw advertising record to parseData(),
 * which walks the length-type entries until it reaches manufacturer data (type 0xff) and decodes
 * that slice in parseHetProtocol(). Because the record is parsed last, ids decoded from it replace
 * those taken from the name.
 */
package com.calsalio.bind.logic.api.bind.modules.ble.model;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;

import com.calsalio.udp.wifi.utils.ByteUtils;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BelDetailBean implements Serializable {

    public final static String HET_BLE_NAME_PRE = "het-";
    private String deviceCode;// 设备码
    private String name = "";
    private String mac = "";
    private String devTypeId = "";
    private String devSubTypeId = "";
    private int signal = 0;
    private BluetoothDevice dev;
    private boolean isHetDevice;
    private String brandId = "";
    private String vendorNumber;//厂商 ID
    private String productNo;//产品序号
    private byte[] weChat;
    /**
     * A name qualifies only if it has the prefix and is at least this long: "het-abcdef" passes,
     * "het-abc" does not.
     */
    private static final int MIN_LEN_HET_BLE_NAME = 10;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevTypeId() {
        return devTypeId;
    }

    public void setDevTypeId(String devTypeId) {
        this.devTypeId = devTypeId;
    }

    public String getDevSubTypeId() {
        return devSubTypeId;
    }

    public void setDevSubTypeId(String devSubTypeId) {
        this.devSubTypeId = devSubTypeId;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public BluetoothDevice getDev() {
        return dev;
    }

    public void setDev(BluetoothDevice dev) {
        this.dev = dev;
    }

    public boolean isHetDevice() {
        return isHetDevice;
    }

    public void setIsHetDevice(boolean isHetDevice) {
        this.isHetDevice = isHetDevice;
    }


    public String getVendorNumber() {
        return vendorNumber;
    }

    public void setVendorNumber(String vendorNumber) {
        this.vendorNumber = vendorNumber;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public byte[] getWeChat() {
        return weChat;
    }

    public void setWeChat(byte[] weChat) {
        this.weChat = weChat;
    }

    @Override
    public String toString() {
        return "BelDetailBean{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", devTypeId='" + devTypeId + '\'' +
                ", devSubTypeId='" + devSubTypeId + '\'' +
                ", signal=" + signal +
                ", dev=" + dev +
                ", isHetDevice=" + isHetDevice +
                '}';
    }

    @TargetApi(5)
    public BelDetailBean parse(BluetoothDevice dev, int signal, byte[] record) {
        this.dev = dev;
        if (dev.getName() != null) {
            this.name = dev.getName().toLowerCase();
            if (this.name.startsWith(HET_BLE_NAME_PRE)
                    && this.name.length() >= MIN_LEN_HET_BLE_NAME) {
                this.isHetDevice = true;
            }

            // "het-ab-12-3" splits into four parts, and parts 2 and 3 ("12", "3") become devTypeId
            // and devSubTypeId; fewer parts leaves both unchanged.
            String[] nameElements = this.name.split("-");
            if (nameElements.length >= 4) {
                this.devTypeId = (nameElements[2] == null ? null : nameElements[2].trim());
                this.devSubTypeId = (nameElements[3] == null ? null : nameElements[3].trim());
            }

        }

        if (dev.getAddress() != null) {
            // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
            this.mac = dev.getAddress().replace(":", "").toLowerCase();
        }
        this.signal = signal;
        parseData(record);
        return this;
    }

    /**
     * Each entry is a length byte (type plus payload), a type byte, then the payload. Parsing
     * stops at a zero length, at an entry longer than what remains, or after the first
     * manufacturer entry.
     */
    public void parseData(byte[] record) {
        if (record != null && record.length > 2) {
            // A freshly allocated buffer has array offset zero, which parseHetProtocol relies on
            // when it indexes array() by position().
            ByteBuffer buffer = ByteBuffer.allocate(record.length);
            buffer.put(record);
            buffer.flip();
            while (buffer.remaining() > 2) {
                int length = buffer.get();
                if (length == 0) {
                    return;
                }

                byte type = buffer.get();
                --length;
                length = (byte) length;
                switch (type) {
                    case (byte) 0xff:
                        if (length >= 0 && length < buffer.remaining()) {
                            // Limits the buffer to this payload: entry 0x14 0xff leaves 19 bytes.
                            // If the length does not fit, the rest of the record is passed on.
                            buffer.limit(buffer.position() + length);
                        }
                        parseHetProtocol(buffer);
                        return;
                    default:
                        if (length > buffer.remaining()) {
                            return;
                        }
                        if (length > 0) {
                            // For 0x02 0x01 0x06 the length becomes 1, so the byte 0x06 is
                            // skipped.
                            buffer.position(buffer.position() + length);
                        }
                        break;

                }

            }
        }
    }

    /**
     * Reads 19 big-endian bytes: a 2-byte vendor, a 4-byte developer code, a 2-byte product code,
     * then 1-byte category, 1-byte serial, 3 weChat bytes and a 6-byte MAC. Shorter input changes
     * nothing.
     */
    private void parseHetProtocol(ByteBuffer data) {
        if (data != null && data.remaining() >= 19) {
            int index = 0;
            byte[] devCode = new byte[19];
            System.arraycopy(data.array(), data.position(), devCode, index, devCode.length);
            // Hex of block bytes 2 to 9 (developer code through serial), 16 characters.
            deviceCode = byteToString(devCode, 2, 8);
            // Masking keeps the value unsigned, so 0xFF 0xFE gives 65534, not -2.
            int vendorCode = data.getShort() & 0x0000ffff;
            System.out.println(vendorCode);
            setVendorNumber(String.valueOf(vendorCode));
            int developerCode = data.getInt() & 0xffffffff;
            setBrandId(String.valueOf(developerCode));
            int productCode = data.getShort() & 0x0000ffff;
            setDevTypeId(String.valueOf(productCode));
            int productCategory = data.get() & 0xff;
            setDevSubTypeId(String.valueOf(productCategory));
            int productSerial = data.get() & 0xff;
            setProductNo(String.valueOf(productSerial));
            byte[] WeChat = new byte[3];
            data.get(WeChat);
            setWeChat(WeChat);
            byte[] mac = new byte[6];
            // This MAC appears only in the log line below, and the mac field keeps the
            // address-derived value.
            data.get(mac);
            System.out.println("#### ble.parseHetProtocol " + ByteUtils.toHexString(devCode));
            System.out.println(
                    "#### ble.parseHetProtocol 厂商 ID:" + vendorCode
                            + " 厂商代号:" + developerCode
                            + " 设备大类:" + productCode
                            + " 设备小类:" + productCategory
                            + " 序号：" + productSerial + "MAC地址:" + byteToString(mac, 0, 6));



        }
    }
    /**
     * Upper-case hex, two characters per byte: {0x0A, 0xFF} gives "0AFF". off plus len must stay
     * within the array.
     */
    public static String byteToString(byte[] b, int off, int len) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int j = b[off + i] & 0xFF;
            String hex = Integer.toHexString(j);
            if (hex.length() == 1)
                hex = '0' + hex;
            strbuf.append(hex.toUpperCase());
        }
        return strbuf.toString();
    }

    /**
     * Formats the whole array the same way with no separators, so six bytes give twelve
     * characters.
     */
    public static String byteToMac(byte[] bytes) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i] & 0xFF;
            String hex = Integer.toHexString(j);
            if (hex.length() == 1)
                hex = '0' + hex;
            strbuf.append(hex.toUpperCase());
        }
        return strbuf.toString();
    }
}
