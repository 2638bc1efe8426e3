/*
 * Stand-in for a BLE device of the open platform (no device is here). It offers the services the
 * app looks for (data ff12 with write ff01, notify ff02, indicate ff03; battery 180f; device
 * information 180a), sits between a gatt and the app's gatt callback, and answers the 0x3A frames
 * written to ff01 on ff03, in notifications of at most 20 bytes:
 * - once the app turns on ff03 it asks for the key with command {A0 20}, its first payload byte
 *   saying whether to encrypt;
 * - the app's {00 20} carries the AES key, RC4-encrypted with a key made from the device MAC; from
 *   then on frame bodies go AES-encrypted both ways (not those of commands 50, 66, 67, 68);
 * - each other command {00 n} is answered with {A0 n} and the payload set for n (empty when none
 *   is set); {00 57} (a confirm) gets no answer.
 * A frame with a wrong start byte, length or check byte is dropped.
 * Its OTA service (CSR GAIA 1100) takes a firmware image on data characteristic 1101: first its
 * length (4 bytes, high first), then the image in blocks; once all of it is in, it answers 0 on
 * status characteristic 1102.
 */
package bledevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OpenPlatformBleDevice extends BluetoothGattCallback {
    public static final UUID DATA_SERVICE = uuid("ff12");
    public static final UUID DATA_OUT = uuid("ff01");
    public static final UUID DATA_NOTIFY = uuid("ff02");
    public static final UUID DATA_INDICATE = uuid("ff03");
    public static final UUID BATTERY_SERVICE = uuid("180f");
    public static final UUID BATTERY_LEVEL = uuid("2a19");
    public static final UUID INFO_SERVICE = uuid("180a");
    public static final UUID MODEL_NUMBER = uuid("2a24");
    public static final UUID FIRMWARE_REVISION = uuid("2a26");
    public static final UUID CLIENT_CONFIG = uuid("2902");
    public static final UUID OTA_SERVICE = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    public static final UUID OTA_DATA = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    public static final UUID OTA_STATUS = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");

    private static final int PACKET_SIZE = 20;
    private static final int[] PLAIN_COMMANDS = {50, 66, 67, 68};

    private final String mac;
    private final boolean encrypt;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<Integer, byte[]> answers = new HashMap<>();
    private final List<byte[]> receivedFrames = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic indicate;
    private BluetoothGattCharacteristic otaStatus;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private int firmwareLength = -1;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private byte[] aesKey;

    public OpenPlatformBleDevice(String mac, boolean encrypt, int batteryLevel) {
        this.mac = mac;
        this.encrypt = encrypt;

        BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(characteristic(DATA_OUT, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null, false));
        data.addCharacteristic(characteristic(DATA_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null, true));
        indicate = characteristic(DATA_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE, null, true);
        data.addCharacteristic(indicate);
        services.add(data);

        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(characteristic(BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{(byte) batteryLevel}, true));
        services.add(battery);

        BluetoothGattService info = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(characteristic(MODEL_NUMBER, BluetoothGattCharacteristic.PROPERTY_READ,
                "OP-BLE-1".getBytes(StandardCharsets.US_ASCII), false));
        info.addCharacteristic(characteristic(FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ,
                "1.0.0".getBytes(StandardCharsets.US_ASCII), false));
        services.add(info);

        BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(characteristic(OTA_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE, null, false));
        otaStatus = characteristic(OTA_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null, true);
        ota.addCharacteristic(otaStatus);
        services.add(ota);
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    /**
     * The payload this device answers command {00 cmd} with.
     */
    public void setAnswer(int cmd, byte[] payload) {
        answers.put(cmd, payload);
    }

    /**
     * Every whole frame the device took, body decrypted.
     */
    public List<byte[]> getReceivedFrames() {
        return receivedFrames;
    }

    /**
     * The firmware image the OTA service took.
     */
    public byte[] getReceivedFirmware() {
        return firmware.toByteArray();
    }

    /**
     * Puts this device between the gatt and the app's callback; returns the callback the gatt is to
     * call.
     */
    public BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return this;
    }

    /* ---------------- what the gatt reports goes on to the app ---------------- */

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] packet = characteristic.getValue();
        if (OTA_DATA.equals(characteristic.getUuid()) && packet != null) {
            takeFirmware(packet);
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (DATA_OUT.equals(characteristic.getUuid()) && packet != null) {
            take(packet);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
        if (descriptor.getCharacteristic() == indicate && descriptor.getValue() != null && descriptor.getValue()[0] != 0) {
            send(frame(0xA0, 0x20, new byte[]{(byte) (encrypt ? 1 : 0)}));
        }
    }

    /* ---------------- firmware ---------------- */

    private void takeFirmware(byte[] packet) {
        if (firmwareLength < 0) {
            firmwareLength = ((packet[0] & 0xFF) << 24) | ((packet[1] & 0xFF) << 16) | ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
            firmware.reset();
        } else {
            firmware.write(packet, 0, packet.length);
        }
        if (firmware.size() == firmwareLength) {
            firmwareLength = -1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    otaStatus.setValue(new byte[]{0});
                    app.onCharacteristicChanged(gatt, otaStatus);
                }
            });
        }
    }

    /* ---------------- frames ---------------- */

    private void take(byte[] packet) {
        if (incoming.size() == 0 && packet[0] != 0x3A) {
            return;
        }
        incoming.write(packet, 0, packet.length);
        byte[] buffer = incoming.toByteArray();
        if (buffer.length < 3) {
            return;
        }
        int total = (((buffer[1] & 0xFF) << 8) | (buffer[2] & 0xFF)) + 3;
        if (buffer.length < total) {
            return;
        }
        incoming.reset();
        byte[] frame = Arrays.copyOf(buffer, total);
        if (total < 7 || frame[total - 1] != crc(frame, 1, total - 1)) {
            return;
        }
        int cmd = frame[5] & 0xFF;
        boolean fromApp = frame[4] == 0x00;
        if (aesKey != null && !isPlain(frame)) {
            byte[] body = Arrays.copyOfRange(frame, 6, total - 1);
            if (body.length % 16 == 0) {
                System.arraycopy(aes(Cipher.DECRYPT_MODE, body), 0, frame, 6, body.length);
            }
        }
        receivedFrames.add(frame);
        if (!fromApp) {
            return;
        }
        if (cmd == 0x20) {
            byte[] wrapped = Arrays.copyOfRange(frame, 6, total - 1);
            if (wrapped.length >= 16) {
                aesKey = Arrays.copyOf(rc4(macKey(), wrapped), 16);
            }
        } else if (cmd != 57) {
            byte[] payload = answers.containsKey(cmd) ? answers.get(cmd) : new byte[0];
            send(frame(0xA0, cmd, payload));
        }
    }

    private boolean isPlain(byte[] frame) {
        if (frame[4] != 0x00) {
            return false;
        }
        for (int code : PLAIN_COMMANDS) {
            if ((frame[5] & 0xFF) == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start byte, length (of what follows it), version 1, command, body (encrypted once there is a
     * key), check byte over all but the start byte.
     */
    private byte[] frame(int high, int cmd, byte[] payload) {
        byte[] body = payload;
        byte[] head = {0x3A, 0, 0, 0x01, (byte) high, (byte) cmd};
        if (aesKey != null && body.length > 0 && !isPlain(head)) {
            body = aes(Cipher.ENCRYPT_MODE, Arrays.copyOf(body, (body.length + 15) / 16 * 16));
        }
        byte[] frame = new byte[body.length + 7];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(body, 0, frame, 6, body.length);
        frame[1] = (byte) ((frame.length - 3) >> 8);
        frame[2] = (byte) (frame.length - 3);
        frame[frame.length - 1] = crc(frame, 1, frame.length - 1);
        return frame;
    }

    private void send(byte[] frame) {
        for (int offset = 0; offset < frame.length; offset += PACKET_SIZE) {
            final byte[] packet = Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + PACKET_SIZE));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    indicate.setValue(packet);
                    app.onCharacteristicChanged(gatt, indicate);
                }
            });
        }
    }

    /* ---------------- the device's own arithmetic ---------------- */

    /** CRC-8, polynomial 0x07, start 0. */
    private static byte crc(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    /** Each MAC byte divided by 4, largest first, zero-filled to 16 bytes. */
    private byte[] macKey() {
        String[] parts = mac.split(":");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i], 16) / 4;
        }
        Arrays.sort(values);
        byte[] key = new byte[16];
        for (int i = 0; i < values.length; i++) {
            key[i] = (byte) values[values.length - 1 - i];
        }
        return key;
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC4"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value, boolean config) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (value != null) {
            characteristic.setValue(value);
        }
        if (config) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
