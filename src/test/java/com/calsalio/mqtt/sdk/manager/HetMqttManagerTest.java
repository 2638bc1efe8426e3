package com.calsalio.mqtt.sdk.manager;

import android.os.Looper;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * MQTT subscribe-and-receive: config from a stand-in cloud, an in-process broker on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HetMqttManagerTest {

    private final Server broker = new Server();
    private final MockWebServer cloud = new MockWebServer();
    /**
     * Written from the RxManage callback and read by the test thread while it polls.
     */
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private int brokerPort;

    private void startBrokerAndCloud() throws Exception {
        // Binding port 0 lets the system choose a free port. The socket is closed straight away so
        // the broker can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            brokerPort = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(brokerPort));
        p.setProperty("allow_anonymous", "true");
        // Persistence is off, so broker state does not outlive the test.
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(p));
        cloud.start(InetAddress.getByName("127.0.0.1"), 0);
        AppGlobalHost.setHost(cloud.url("/").toString());
        cloud.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"data\":{\"host\":\"127.0.0.1\",\"port\":" + brokerPort + ",\"clientId\":\"app-1\"}}"));
    }

    @After
    public void tearDown() throws Exception {
        // brokerPort is still 0 in the parse test, which starts nothing, so there is nothing to
        // stop.
        if (brokerPort != 0) {
            HetMqttManager.getInstance().destroy();
            // The key is the device id followed by the type, the same pair passed to
            // subscribeDevice.
            RxManage.getInstance().unregister("dev9TYPE_DEVICE_CONTROL");
            broker.stopServer();
            cloud.shutdown();
        }
    }

    @Test
    public void subscribedDeviceMessageIsPostedThroughRxManage() throws Exception {
        startBrokerAndCloud();
        RxManage.getInstance().register("dev9TYPE_DEVICE_CONTROL", new Action1<Object>() {
            @Override
            public void call(Object o) {
                received.add(o);
            }
        });
        HetMqttManager manager = HetMqttManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.subscribeDevice("dev9", "TYPE_DEVICE_CONTROL");

        // Blocks until the manager asks the cloud for its broker config.
        RecordedRequest request = cloud.takeRequest();
        assertEquals("/v1/device/mqtt/getConfig", request.getPath());

        // retained, so it reaches the subscription whenever that is made
        MqttClient device = new MqttClient("tcp://127.0.0.1:" + brokerPort, "device-9", new MemoryPersistence());
        device.connect();
        MqttMessage message = new MqttMessage("{\"code\":101,\"data\":{\"power\":1}}".getBytes(StandardCharsets.UTF_8));
        message.setRetained(true);
        // Publishes on topic device/dev9, the topic the test expects a subscription to dev9 to
        // receive.
        device.publish("device/dev9", message);
        device.disconnect();
        device.close();

        // Polls for up to 10 s, idling the main looper each time so that a delivery posted there
        // runs.
        long end = System.currentTimeMillis() + 10000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("no message", received.isEmpty());
        MqttMsgData data = (MqttMsgData) received.get(0);
        assertEquals(101, data.getCode());
        // The data object is handed over as its JSON text, not as parsed fields.
        assertEquals("{\"power\":1}", data.getJsonData());
    }

    @Test
    public void parseTakesDataAsTextAndRefusesMessagesWithoutCode() {
        // A string data value is kept as it is.
        MqttMsgData text = HetMqttManager.parse("{\"code\":110,\"data\":\"onlineStatus=1\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("onlineStatus=1", text.getJsonData());
        MqttMsgData error = HetMqttManager.parse("{\"code\":500,\"msg\":\"busy\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(500, error.getCode());
        assertNull(error.getJsonData());
        assertEquals("busy", error.getErrMsg());
        // A message with no code, and text that is not JSON, both give null instead of an object.
        assertNull(HetMqttManager.parse("{\"data\":{}}".getBytes(StandardCharsets.UTF_8)));
        assertNull(HetMqttManager.parse("not json".getBytes(StandardCharsets.UTF_8)));
    }
}
