/*
 * Runs one background thread that keeps broadcasting a framed SSID and password as UDP packets
 * whose lengths carry the data. startTransmit stops any earlier thread, builds the frame with
 * buildFrame and loops: three sync packets, then one packet per frame byte, with a 10 ms sleep
 * after each packet. stopTransmit clears the running flag and interrupts the thread; the interrupt
 * surfaces at the thread's next sleep and ends the loop. Both methods synchronize on the single
 * shared instance.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.callback.IConfigCallback;
import com.calsalio.udp.core.UdpDataManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * smartlink v2发送器：把帧（总长、ssid长、密码长、ssid、密码、附加信息、2字节累加和）的每个字节编码为
 * 广播包的长度（序号*256+字节值，序号1..4循环），每轮前发3个同步包。目标为UdpDataManager的广播地址。
 * counter为本轮已发的帧数，由EasyLinkCore每轮清零
 */
public class EasyLinkCore_v2 {

    private static final int SYNC_LENGTH = 1450;
    private static final int DATA_PORT = 50001;

    private static EasyLinkCore_v2 instance;

    public int counter;

    /**
     * Volatile so the sender thread sees the write made by stopTransmit on another thread.
     */
    private volatile boolean running;
    private Thread sendThread;
    /**
     * Every packet sends this zero-filled buffer and only the length varies. The buffer must
     * exceed the largest length used: 1452 for sync packets and 4*256+255 = 1279 for data packets.
     */
    private final byte[] payload = new byte[1500];

    private EasyLinkCore_v2() {
    }

    public static synchronized EasyLinkCore_v2 getInstance() {
        if (instance == null) {
            instance = new EasyLinkCore_v2();
        }
        return instance;
    }

    public synchronized void startTransmit(byte[] ssid, byte[] password, byte[] extra, final IConfigCallback callback) {
        // startTransmit sets running back to true just below, so it is this interrupt, raised at
        // the old thread's next sleep, that ends the old thread.
        stopTransmit();
        final byte[] frame = buildFrame(ssid, password, extra);
        running = true;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    InetAddress address = InetAddress.getByName(UdpDataManager.getBroadcastAddress());
                    while (running) {
                        for (int i = 0; i < 3 && running; i++) {
                            send(socket, address, SYNC_LENGTH + i);
                        }
                        for (int i = 0; i < frame.length && running; i++) {
                            // Each byte becomes a length in a 256-wide band picked by its position
                            // mod 4. The frame 7,2,0,97,98,0,204 gives the lengths 263, 514, 768,
                            // 1121, 354, 512 and 972.
                            send(socket, address, (i % 4 + 1) * 256 + (frame[i] & 0xFF));
                        }
                        counter++;
                    }
                } catch (InterruptedException e) {
                    // 正常停止
                } catch (Exception e) {
                    // Any other failure (socket creation, address lookup, send) ends the thread
                    // and is reported through the callback if one was given.
                    if (callback != null) {
                        callback.onMessage("smartlink send failed: " + e.getMessage());
                    }
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        });
        sendThread.start();
    }

    public synchronized void stopTransmit() {
        running = false;
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    private void send(DatagramSocket socket, InetAddress address, int length) throws Exception {
        socket.send(new DatagramPacket(payload, length, address, DATA_PORT));
        // Paces the packets, and is where an interrupt from stopTransmit turns into
        // InterruptedException.
        Thread.sleep(10);
    }

    static byte[] buildFrame(byte[] ssid, byte[] password, byte[] extra) {
        // 3 header bytes plus 2 checksum bytes. For SSID "ab" with an empty password and extra
        // block, the length is 3+2+0+0+2 = 7.
        int length = 3 + ssid.length + password.length + extra.length + 2;
        byte[] frame = new byte[length];
        // Each length is stored in a single byte, so only its low 8 bits are kept.
        frame[0] = (byte) length;
        frame[1] = (byte) ssid.length;
        frame[2] = (byte) password.length;
        int pos = 3;
        System.arraycopy(ssid, 0, frame, pos, ssid.length);
        pos += ssid.length;
        System.arraycopy(password, 0, frame, pos, password.length);
        pos += password.length;
        System.arraycopy(extra, 0, frame, pos, extra.length);
        pos += extra.length;
        int sum = 0;
        // Sums header, SSID, password and extra as unsigned bytes: 7+2+0+97+98 = 204. The sum is
        // stored high byte first (0), then low byte (204).
        for (int i = 0; i < pos; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[pos] = (byte) (sum >> 8);
        frame[pos + 1] = (byte) sum;
        return frame;
    }
}
