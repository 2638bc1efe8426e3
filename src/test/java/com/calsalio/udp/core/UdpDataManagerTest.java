/*
 * Exercises UdpDataManager and BindDataInteractions over loopback against a UdpDevice listening on
 * its own port. setUp starts the device and points the manager's static broadcast address, device
 * port and a 400 ms keep-alive interval at it. tearDown removes the observer, online listener and
 * keep-alive from the shared singleton and closes the device, so no registration carries into the
 * next test. Callbacks arrive off the test thread, so they feed a blocking queue and a
 * copy-on-write list that the test polls with timeouts.
 */
package com.calsalio.udp.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;


import com.calsalio.udp.core.keepalive.OnDeviceOnlineListener;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import udpdevice.UdpDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The LAN device link over real UDP sockets on 127.0.0.1, against the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpDataManagerTest {

    /**
     * Upper case without colons; the online listener reports it in this form even when it was
     * registered in lower case.
     */
    private static final String MAC = "A1B2C3D4E5F6";
    /**
     * The key the device starts with; the control test sends with the "cloud-key" handed over by
     * sendConfig instead, while the offline test sends with this one.
     */
    private static final byte[] KEY = "user-key-1".getBytes(StandardCharsets.UTF_8);

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> online = new LinkedBlockingQueue<>();
    private final List<PacketModel> received = new CopyOnWriteArrayList<>();
    private final OnDeviceOnlineListener onlineListener = new OnDeviceOnlineListener() {
        @Override
        public void onDeviceOnline(boolean isOnline, String macAddr) {
            online.add(isOnline + " " + macAddr);
        }
    };
    private final IObserver observer = new IObserver() {
        @Override
        public void receive(PacketModel packetModel) {
            received.add(packetModel);
        }
    };
    private UdpDevice device;

    @Before
    public void setUp() throws Exception {
        // The device is started with 0 and its real port read back with getPort; its type 12,
        // subtype 3 and customer id 77 come back in the discovery answer.
        device = new UdpDevice(MAC, 12, 3, 77, KEY, false, new byte[]{1, 0}).start(0);
        UdpDataManager.setBroadcastAddress("127.0.0.1");
        UdpDataManager.setDevicePort(device.getPort());
        // A short keep-alive interval lets online and offline changes arrive well within the 5 s
        // polls.
        UdpDataManager.setKeepAliveInterval(400);
    }

    @After
    public void tearDown() {
        // Undoes every registration the tests make on the singleton; the same teardown runs after
        // each test.
        UdpDataManager manager = UdpDataManager.getInstance();
        manager.unregisterObserver(context);
        manager.removeKeepAliveListener(onlineListener);
        manager.unregisterKeepAlive(MAC);
        device.close();
    }

    @Test
    public void discoversConfiguresAndControlsDevice() throws Exception {
        // binding: discovery broadcast, then the network config, which the device confirms
        final BlockingQueue<UdpDeviceDataBean> found = new LinkedBlockingQueue<>();
        final BlockingQueue<Object> confirmed = new LinkedBlockingQueue<>();
        BindDataInteractions bind = new BindDataInteractions(new OnDeviceDiscoverListener<UdpDeviceDataBean>() {
            @Override
            public void onDeviceDiscovered(UdpDeviceDataBean d) {
                found.add(d);
            }
        });
        bind.setOnDeviceRecvSsidListener(new OnDeviceRecvSsidListener() {
            @Override
            public void onDeviceRecvSsid(Object d) {
                confirmed.add(d);
            }
        });
        bind.startDiscovery(context);
        UdpDeviceDataBean d = found.poll(5, TimeUnit.SECONDS);
        assertNotNull(d);
        assertEquals(MAC, d.getDeviceMac());
        assertEquals(12, d.getDeviceType());
        assertEquals(3, d.getDeviceSubType());
        assertEquals(77, d.getCustomerId());
        assertEquals(device.getPort(), d.getPort());
        // after the cloud bind: the server and the cloud's user key, to the device's address
        bind.sendConfig("127.0.0.1", (short) 8080, "cloud-key", d.getIp(), false, d.getPort());
        // The device confirms a config through the SSID listener, and getServer then reads back
        // "host:port" from what it stored.
        assertEquals(MAC, ((UdpDeviceDataBean) confirmed.poll(5, TimeUnit.SECONDS)).getDeviceMac());
        assertEquals("127.0.0.1:8080", device.getServer());
        // an open-protocol device gets it as JSON
        bind.sendConfig("127.0.0.1", (short) 1883, "cloud-key", d.getIp(), true, d.getPort());
        assertNotNull(confirmed.poll(5, TimeUnit.SECONDS));
        assertEquals("127.0.0.1:1883", device.getServer());
        bind.stopDiscovery(context);

        // control: keep-alive brings the device online, then config set with the cloud's user key
        UdpDataManager manager = UdpDataManager.getInstance();
        manager.addKeepAliveListener(onlineListener);
        manager.registerObserver(context, observer);
        // Registered in lower case, yet the event below carries the upper-case MAC, so the manager
        // matches MACs regardless of case.
        manager.registerKeepAlive(MAC.toLowerCase());
        assertEquals("true " + MAC, online.poll(5, TimeUnit.SECONDS));
        assertTrue(manager.isDeviceReachable(MAC));

        final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        // The body {2, 5} is sent with the cloud key; the device stores it, and a command-1 packet
        // with the same bytes reaches the observer.
        manager.send(new byte[]{2, 5}, "cloud-key".getBytes(StandardCharsets.UTF_8), MAC, new OnSendListener() {
            @Override
            public void onSendSuccess(int command, Object data) {
                sent.add("ok");
            }

            @Override
            public void onSendFailed(int command, Object data, Throwable e) {
                sent.add("failed " + e);
            }
        });
        assertEquals("ok", sent.poll(5, TimeUnit.SECONDS));
        PacketModel config = awaitPacket();
        assertEquals(1, config.getCommand());
        assertEquals(MAC, config.getMacAddr());
        assertArrayEquals(new byte[]{2, 5}, config.getBody());
        assertArrayEquals(new byte[]{2, 5}, device.getConfig());
    }

    @Test
    public void silentDeviceGoesOfflineAndSendToItFails() throws Exception {
        UdpDataManager manager = UdpDataManager.getInstance();
        manager.addKeepAliveListener(onlineListener);
        manager.registerObserver(context, observer);
        manager.registerKeepAlive(MAC);
        assertEquals("true " + MAC, online.poll(5, TimeUnit.SECONDS));

        // Closing the device stops its keep-alive replies, so the manager must report it offline
        // within the 5 s poll.
        device.close();
        assertEquals("false " + MAC, online.poll(5, TimeUnit.SECONDS));
        assertFalse(manager.isDeviceReachable(MAC));
        final BlockingQueue<Throwable> failed = new LinkedBlockingQueue<>();
        manager.send("{\"a\":1}", KEY, MAC, new OnSendListener() {
            @Override
            public void onSendSuccess(int command, Object data) {
            }

            @Override
            public void onSendFailed(int command, Object data, Throwable e) {
                failed.add(e);
            }
        });
        // A send to an unreachable device must fail through onSendFailed within 1 s.
        assertNotNull(failed.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void serviceRunsUntilLastContextStops() throws Exception {
        UdpDataManager manager = UdpDataManager.getInstance();
        // A wrapper is a distinct Context; after second stops the service, requestConfig must
        // still yield a command-1 packet, so the registration made through context keeps the link
        // running.
        Context second = new ContextWrapper(context);
        manager.startUdpService(second);
        manager.registerObserver(context, observer);
        manager.stopUdpService(second);
        manager.requestConfig(KEY);
        assertEquals(1, awaitPacket().getCommand());
    }

    // packets reach observers on the main thread
    private PacketModel awaitPacket() throws InterruptedException {
        // Polls for up to 5 s, idling the main looper each round so queued deliveries run, then
        // returns the first packet received; an empty list fails with "no packet".
        long end = System.currentTimeMillis() + 5000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no packet", received.isEmpty());
        return received.get(0);
    }
}
