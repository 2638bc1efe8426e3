package com.calsalio.smartlink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class EasyLinkCore_v3 {

    private static DatagramSocket socket;
    //3个同步字节的UDP广播长度
    private static int syncLength1 = 1450;
    private static int syncLength2 = 1451;
    private static int syncLength3 = 1452;
    private static int sendValue;
    //UDP广播目的端口
    private static int port = 50000;
    //头部缓冲区
    private static byte[] headerBuffer = new byte[256];
    //UDP广播缓冲区
    private static byte[] sendBuffer = new byte[1500];
    //密码、无线名称、自定义信息
    private byte[] passwordBytes = new byte[64 + 1], ssidBytes = new byte[64 + 1], extraBytes = new byte[64 + 1];
    //UDP广播地址
    private InetAddress broadcastAddress = null;
    private DatagramPacket packet = null;

    private int targetPort = 0;

    private boolean offsetEnabled;
    // 停止发送标志位
    private static volatile boolean stopped;
    private static Thread sendThread;
    //单例模式
    private static EasyLinkCore_v3 instance;

    private EasyLinkCore_v3() {
        stopped = false;
    }

    public static EasyLinkCore_v3 getInstance() {
        if (instance == null) {
            instance = new EasyLinkCore_v3();
        }
        return instance;
    }


    // 发送
    public void transmit(byte[] SSID, byte[] password, byte[] reserved) {
        // Closing the socket makes the old loop's remaining sends fail fast, so join returns soon.
        // The new socket is made only after the join, out of reach of that loop's final close.
        stop();
        if (socket != null)
            socket.close();
        if (sendThread != null) {
            try {
                sendThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //获取广播地址
        try {
            broadcastAddress = InetAddress.getByName("255.255.255.255");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.ssidBytes = SSID;
        this.passwordBytes = password;
        this.extraBytes = reserved;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            int counter = 0;
            // Byte 0 counts every header byte, itself and the checksum included. For example, SSID
            // 4, password 8 and extra 0 give 3 + 4 + 8 + 0 + 2 = 17, the value counter reaches
            // after the checksum.
            headerBuffer[counter++] = (byte) (3 + ssidBytes.length + passwordBytes.length + extraBytes.length + 2);
            headerBuffer[counter++] = (byte) (ssidBytes.length);
            headerBuffer[counter++] = (byte) (passwordBytes.length);

            for (int i = 0; i < ssidBytes.length; ++i, ++counter)
                headerBuffer[counter] = (byte) (ssidBytes[i]);
            for (int i = 0; i < passwordBytes.length; ++i, ++counter)
                headerBuffer[counter] = (byte) (passwordBytes[i]);
            for (int i = 0; i < extraBytes.length; ++i, ++counter)
                headerBuffer[counter] = (byte) (extraBytes[i]);
            //校验
            int checksum = 0;
            // Sums the unsigned bytes before the checksum and stores the low 16 bits big-endian,
            // so a sum of 0x1234 is written as 0x12, 0x34.
            for (int i = 0; i < counter; ++i) {
                //refer sum&0xFFFF',the data range limit Methods
                checksum += (headerBuffer[i] & 0xff);
            }
            // save to datagram
            headerBuffer[counter++] = (byte) ((checksum & 0xFFFF) >> 8);
            headerBuffer[counter++] = (byte) (checksum & 0xFF);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Each call starts a new sending thread, and stopped is cleared before it starts.
        // 重置发送标志位
        stopped = false;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        });
        sendThread.start();
    }

    private void sendLoop() {
        while (!stopped) {
            try {
                int j = 1, k = 0;
                targetPort = port;
                //3个同步字节的UDP广播
                sendPacket(syncLength1);
                sendPacket(syncLength2);
                sendPacket(syncLength3);
                // j cycles 1 to 4, so header byte b is sent as length j*256 + b, in the range 256
                // to 1279. For example, the third byte (j = 3) holding 65 becomes 833.
                for (int i = 0; i < (headerBuffer[0] & 0xff); i++) {
                    //发送数据的UDP广播
                    sendValue = j * 256 + (headerBuffer[i] & 0xff);
                    sendPacket(sendValue);
                    //每4组数据后发送一个长度为序号+1280的广播
                    if (i % 4 == 3) {
                        // After every fourth byte 1280 + k is sent, for example 1281 after bytes 0
                        // to 3.
                        k++;
                        sendValue = k + 1280;
                        sendPacket(sendValue);
                    }
                    j++;
                    if (j == 5)
                        j = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        socket.close();
    }

    public void setOffsetEnabled(boolean enabled) {
        this.offsetEnabled = enabled;
    }

    /**
     * num bytes are sent from the start of sendBuffer. With the offset on, index lengths lose 1280
     * and anything under 64 gains 176, so 1282 becomes 2 and then 178; sync and data lengths pass
     * unchanged. A 10 ms pause follows each send, and errors are printed and that packet skipped.
     */
    private void sendPacket(int num) {
        try {
            if (offsetEnabled) {
                if (num > 1280) {
                    num -= 1280;
                }
                if (num < 64) {
                    num += 176;
                }
            }
            packet = new DatagramPacket(sendBuffer, num, broadcastAddress, targetPort);
            socket.send(packet);
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag; the thread ends after its current pass and closes the socket itself.
     */
    public void stop() {
        stopped = true;
    }
}
