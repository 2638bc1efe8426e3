// Stand-in for Espressif's ESP-TOUCH task (not served by a registry). No device answers here, so
// execute waits until it is interrupted or its timeout passes.
package com.espressif.iot.esptouch;

public class EsptouchTask implements IEsptouchTask {

    private static final long TIMEOUT_MS = 60 * 1000;

    private final Object lock = new Object();
    private boolean interrupted;

    public EsptouchTask(String ssid, String bssid, String password, boolean isSsidHidden, String ipAddress) {
    }

    @Override
    public void execute(int expectCount) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (lock) {
            while (!interrupted) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void interrupt() {
        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
    }
}
