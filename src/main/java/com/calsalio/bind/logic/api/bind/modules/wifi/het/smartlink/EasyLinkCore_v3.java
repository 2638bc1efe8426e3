/*
 * Sends Wi-Fi credentials by UDP broadcast, encoding each byte in the length of a packet rather
 * than in its contents. startBroadcast builds a frame in the static header and starts a thread
 * that runs sendLoop until stop() sets the shared stopped flag. The frame holds the total length,
 * the SSID and password lengths, the SSID, password and extra bytes, and a 16-bit sum. Each round
 * sends three sync packets, then the frame bytes, and sendPacket remaps lengths in compat mode.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class EasyLinkCore_v3 {

	/**
	 * The payload must hold at least 1452 bytes.
	 */
	private static int syncLength1 = 1450;
	private static int syncLength2 = 1451;
	private static int syncLength3 = 1452;
	private static int dataPort = 50000;
	private static boolean stopped;
	private static DatagramSocket socket;
	
	private static byte[] header = new byte[128];
	private static byte[] payload = new byte[1500];
	private static int encodedLength;
	private static EasyLinkCore_v3 instance;
	private boolean compatMode;
	
	private byte[] pwdBytes = new byte[65];
	private byte[] ssidBytes = new byte[65];
	private byte[] extraBytes = new byte[65];
	
	private EasyLinkCore_v3() {
		stopped = false;
	}

    public static EasyLinkCore_v3 getInstance() {
    	if (instance == null) {
    		instance = new EasyLinkCore_v3();
    	}
    	return instance;
    }
	/**
	 * 广播法进行联程配置的通道
	 * @param ssid WiFi名称
	 * @param pwd WiFi密码
	 * @param extra 用户自定义信息
	 */
	public void startBroadcast(byte[] ssid, byte[] pwd, byte[] extra) {
		int dataPos = 0;
		
		try {
			broadcastAddress = InetAddress.getByName("255.255.255.255");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.ssidBytes = ssid;
		this.pwdBytes = pwd;
		this.extraBytes = extra;
		
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			// header[0] counts the 3 leading bytes, the three fields and the 2 checksum bytes; for
			// example, SSID 4, password 8 and extra 0 give 17.
			header[0] = (byte) (ssidBytes.length + 3 + pwdBytes.length + extraBytes.length  +2);

			header[1] = (byte) ssidBytes.length;
			header[2] = (byte) pwdBytes.length;
			dataPos = 3;
			for (int i=0;i<ssidBytes.length;i++) {
				header[dataPos++] = ssidBytes[i];
			}
			for (int i=0;i<pwdBytes.length;i++) {
				header[dataPos++] = pwdBytes[i];
			}
			for (int i=0;i<extraBytes.length;i++) {
				header[dataPos++] = extraBytes[i];
			}
			// The checksum is the sum of every preceding header byte taken as unsigned, stored
			// high byte first.
			short crc = 0;
			for (int i=0;i<dataPos;i++) {
				crc += header[i] & 0xff;
			}
			header[dataPos++] = (byte) ((crc &= 0xffff) >> 8);
			header[dataPos++] = (byte) (crc & 0xFF);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This is reset here so that a broadcast started after stop() sends again.
				stopped = false;
				sendLoop();
				
			}
		}).start();
		
	}

	private int targetPort = 0;
	private DatagramPacket packet = null;
    private InetAddress broadcastAddress = null;
	private void sendLoop() {
		int index = 0;
		int j = 0;
		while (!stopped) {
			try {
				targetPort = dataPort;
				sendPacket(syncLength1);
				sendPacket(syncLength2);
				sendPacket(syncLength3);
				j = 1;
				index = 0;
				// 每个字节编码为数据包长度，每4个字节后插入一个序号包
				for (int i=0; i<header[0]; i++) {
					// Length is slot j (1 to 4) times 256 plus the byte; for example, byte 0x41 in
					// slot 2 gives 512 + 65 = 577, and the maximum is 1279.
					encodedLength = j * 256 + (header[i] & 0xFF);
					sendPacket(encodedLength);
					// After every fourth byte, a sequence packet of length 1280 + index follows,
					// so 1281 comes after bytes 0 to 3.
					if (i % 4 == 0x03) {
						index++;
						encodedLength = index + 1280;
						sendPacket(encodedLength);
					}
					j++;
					if (j == 5) {
						j = 1;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		socket.close();
	}

	public void setCompatMode(boolean mode) {
        compatMode = mode;
	}

	private void sendPacket(int len) {
		try {
			if (compatMode) {
				// Compat mode strips the 1280 offset and lifts lengths below 64 by 176; sequence
				// 1281 becomes 1 and then 177, and sync 1450 becomes 170.
				if (len > 1280) len = len - 1280;
				if (len < 64)   len = len + 176;
			}
			
			packet = new DatagramPacket(payload, len, broadcastAddress, targetPort);
			socket.send(packet);
			// This enforces a 10 ms gap between consecutive packets.
			Thread.sleep(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sendLoop checks the flag only between rounds, so the round in progress finishes first.
	 */
	public void stop() {
		stopped = true;
	}
}
