/*
 * Stand-in for the CSR1024A06 chip's OTA upgrade library (GAIA OTAU over BLE, a vendor protocol that
 * is not in this tree and not served). It prepares when configured with a device and an existing
 * firmware file, then "transfers" the file in blocks, reporting progress, and completes.
 */
package com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Csr1024a06Manager implements IOtaManager {
    private static final int BLOCK = 256;

    public interface IUpgradePrepareListener {
        void onPrepared(boolean isSuccess);
    }

    private IUpgradePrepareListener prepareListener;
    private OtaConfig config;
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
        destroyed = false;
        final File file = new File(config.getFilePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                long total = file.length();
                long sent = 0;
                byte[] block = new byte[BLOCK];
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(block)) > 0) {
                        if (destroyed) {
                            procedure.onError("upgrade stopped");
                            return;
                        }
                        sent += n;
                        procedure.onProgress((int) (sent * 100 / Math.max(total, 1)));
                    }
                } catch (IOException e) {
                    procedure.onError(e.getMessage());
                    return;
                }
                procedure.onCompleted();
            }
        }, "csr-ota").start();
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
