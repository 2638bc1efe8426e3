// Stand-in for the Cooee smart-config native library (not served by a registry). No device
// listens here: send only waits one packet interval, so the caller's send loop runs at its pace.
package com.elberen.cooee;

public class Cooee {

    private static int packetInterval = 20;

    public static void SetPacketInterval(int millis) {
        packetInterval = millis;
    }

    public static void send(String ssid, String password, int localIp) {
        try {
            Thread.sleep(packetInterval);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
