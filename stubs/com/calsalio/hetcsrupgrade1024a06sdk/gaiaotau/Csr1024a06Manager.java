/*
 * Stand-in for the CSR1024A06 chip's OTA upgrade library (GAIA OTAU over BLE, a vendor protocol that
 * is not in this tree and not served). It prepares when configured with a device and an existing
 * firmware file; started, it connects to the device over GATT, writes to the device's OTA data
 * characteristic the file's length (4 bytes, high first) and then the file in blocks of 20 bytes,
 * reporting progress, and completes when the device answers 0 on its OTA status characteristic.
 */
package com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/**
 * setConfig tells a prepare listener set beforehand whether the device and firmware file are
 * present; start checks this again, reads the whole file and connects. Each successful write
 * callback posts the next write to the main thread, so packets go one at a time; a 45-byte file
 * goes out as 20, 20 and 5 bytes, reporting 44, 88 and 100 percent. Reaching 100 does not finish
 * the run: only the status notification completes it, and the done flag lets that answer, a
 * disconnect or a failure close the connection once. destroy only sets a flag, so the transfer
 * ends with an error at the next write callback.
 */
public class Csr1024a06Manager implements IOtaManager {
    private static final UUID OTA_SERVICE = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    private static final UUID OTA_DATA = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    private static final UUID OTA_STATUS = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");
    private static final int BLOCK = 20;

    public interface IUpgradePrepareListener {
        void onPrepared(boolean isSuccess);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IUpgradePrepareListener prepareListener;
    private OtaConfig config;
    private BluetoothGatt gatt;
    private volatile boolean destroyed;

    public void setUpgradePrepareListener(IUpgradePrepareListener listener) {
        this.prepareListener = listener;
    }

    @Override
    public void setConfig(OtaConfig config) {
        this.config = config;
        if (prepareListener != null) {
            prepareListener.onPrepared(isReady());
        }
    }

    private boolean isReady() {
        return config != null && config.getOtaDevice() != null && config.getFilePath() != null
                && new File(config.getFilePath()).isFile();
    }

    @Override
    public void start(final IOtaProcedure procedure) {
        if (!isReady()) {
            procedure.onError("device or firmware file missing");
            return;
        }
        final byte[] image;
        try {
            image = Files.readAllBytes(new File(config.getFilePath()).toPath());
        } catch (IOException e) {
            procedure.onError(e.getMessage());
            return;
        }
        destroyed = false;
        gatt = config.getOtaDevice().connectGatt(BluetoothDeviceManager.getInstance().getContext(), false,
                new BluetoothGattCallback() {
                    private BluetoothGattCharacteristic data;
                    private int offset = -1;
                    private boolean done;

                    @Override
                    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gatt.discoverServices();
                                }
                            });
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !done) {
                            fail("device disconnected");
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        BluetoothGattService service = gatt.getService(OTA_SERVICE);
                        if (service == null) {
                            fail("device has no OTA service");
                            return;
                        }
                        data = service.getCharacteristic(OTA_DATA);
                        gatt.setCharacteristicNotification(service.getCharacteristic(OTA_STATUS), true);
                        writeNext(gatt);
                    }

                    @Override
                    public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        if (destroyed) {
                            fail("upgrade stopped");
                        } else if (status != BluetoothGatt.GATT_SUCCESS) {
                            fail("write failed: " + status);
                        } else if (offset < image.length) {
                            if (offset > 0) {
                                procedure.onProgress(offset * 100 / image.length);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    writeNext(gatt);
                                }
                            });
                        } else {
                            procedure.onProgress(100);
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                        if (!OTA_STATUS.equals(characteristic.getUuid()) || done) {
                            return;
                        }
                        byte[] answer = characteristic.getValue();
                        done = true;
                        close();
                        if (answer != null && answer.length > 0 && answer[0] == 0) {
                            procedure.onCompleted();
                        } else {
                            procedure.onError("device refused the firmware");
                        }
                    }

                    /** The length first, then the next block of the file. */
                    private void writeNext(BluetoothGatt gatt) {
                        byte[] packet;
                        if (offset < 0) {
                            int n = image.length;
                            packet = new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
                            offset = 0;
                        } else {
                            packet = Arrays.copyOfRange(image, offset, Math.min(image.length, offset + BLOCK));
                            offset += packet.length;
                        }
                        data.setValue(packet);
                        if (!gatt.writeCharacteristic(data)) {
                            fail("write refused");
                        }
                    }

                    private void fail(String error) {
                        if (!done) {
                            done = true;
                            close();
                            procedure.onError(error);
                        }
                    }
                });
    }

    private void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
