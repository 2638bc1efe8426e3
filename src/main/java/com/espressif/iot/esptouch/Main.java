/*
 * Runs an Esptouch task with fixed network details in one thread. A second thread listens on UDP
 * port 18899 and prints each datagram as grouped hex. The two threads share nothing, and the
 * receiver loops without end, so the program keeps running until it is killed.
 */
package com.espressif.iot.esptouch;

import com.espressif.iot.esptouch.util.EspNetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class Main {

	public static final int MAX_SLOTS = 16;

	private static int receiveBufferSize = 8*1024;
	private static boolean reuseAddress = true;
	private static boolean broadcast = true;
	private static int trafficClass = 0x10;// 低延迟

	public static void main(String[] args) {
		final String ipAddress = EspNetUtil.getLocalInetAddress().getHostAddress();
		final IEsptouchTask task = new EsptouchTask("TP-LINK_29C7", "02:00:00:00:00:01", "YOUR_WIFI_PASSWORD", false, ipAddress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("##uu ##EsptouchManager.startScan ssis:"+"TP-LINK_29C7");
				task.execute(1);
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = 1024*8;
				byte[] bytes = new byte[size];

				DatagramSocket socket = null;
				try {
					// Creating the socket unbound lets the broadcast, buffer, traffic-class and
					// reuse options be set before bind; address reuse only takes effect when it is
					// set before binding.
					socket = new DatagramSocket(null);
					socket.setBroadcast(broadcast);
					socket.setReceiveBufferSize(receiveBufferSize);
					socket.setTrafficClass(trafficClass);
					socket.setReuseAddress(reuseAddress);
					socket.bind(new InetSocketAddress(18899)); 
					DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
					
					// The same packet and buffer serve every receive, so each datagram is copied
					// out by its reported length before it is printed.
					while(true){
						try {
							if (!socket.isClosed()) {
								socket.receive(packet); 
								socket.getLocalPort();
								byte[] onlyRead = new byte[packet.getLength()];
								System.arraycopy(packet.getData(), 0, onlyRead, 0, packet.getLength());
								String recvData = bytesToHex(onlyRead);
								System.err.println("===== recv:" + recvData);
							}
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}						
					}
				} catch (SocketException e) { 
					e.printStackTrace();
				}
			}
		}).start();

	}


	/**将字节数组转换为十六进制string*/
	public static String bytesToHex(byte[] bytes) {  
		StringBuffer stringBuffer = new StringBuffer();  
		if(bytes!=null){
			for (int i = 0; i < bytes.length; i++) {  
				// Masking with 0xFF gives the unsigned value, so -1 prints as "ff", and
				// single-digit results are padded, so 10 becomes "0a".
				String sTemp = Integer.toHexString(0xFF & bytes[i]);  
				if (sTemp.length() == 1){ 
					sTemp = "0" + sTemp;
				}
				// A space follows indices 0, 2, 4, 12, 18, 22, 30, 32, length-3 and length-1 only.
				// In long input this gives groups of 1, 2, 2, 8, 6, 4, 8 and 2 bytes, then the
				// rest up to length-3, then the last two. Ten bytes 00..09 print as "00 0102 0304
				// 0506070809".
				if((i>0 && i<2) || (i>2 && i<4)|| (i>4 && i<12)|| (i>12 && i<18) || (i>18 && i<22) || (i>22 && i<30) 
						|| (i>30 && i<32) || (i>32 && i<bytes.length-3) || (i>bytes.length-3 && i<bytes.length-1)){
					stringBuffer.append(sTemp);  
				}else{
					stringBuffer.append(sTemp+" ");  
				}
			}
		} 

		return stringBuffer.toString();    
	}  

}
