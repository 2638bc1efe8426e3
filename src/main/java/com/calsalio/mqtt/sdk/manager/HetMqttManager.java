/*
 * Keeps one MQTT connection for device messages. subscribeDevice records a device and type in a
 * shared map, then either subscribes the device topic on a live client or calls connect(), which
 * fetches the broker config and then builds the client. The map is the source of truth: after each
 * connect or reconnect on a clean session, connectComplete subscribes every device in it again,
 * and dispatch reads it to post each parsed message once per subscribed type. Shared state is
 * guarded by the instance lock. init must run first, because connect() does nothing while the
 * context is null.
 */
package com.calsalio.mqtt.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.log.Logc;
import com.calsalio.mqtt.sdk.api.MqttApi;
import com.calsalio.mqtt.sdk.bean.MqttConnBean;
import com.calsalio.mqtt.sdk.bean.MqttMsgData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

/**
 * Device messages over MQTT. Connects to the broker named by the cloud's MQTT config, subscribes
 * the topic "device/{deviceId}" for each device that has subscribers, and posts each message as
 * an MqttMsgData through RxManage under deviceId + type for every type subscribed to it.
 * A message is JSON: {"code": 101, "data": {...} or "...", "msg": "..."}.
 */
public class HetMqttManager {

    private static final String TAG = "HetMqttManager";
    private static final String TOPIC_PREFIX = "device/";

    /**
     * volatile so the double-checked lock in getInstance cannot hand out a partly built instance.
     */
    private static volatile HetMqttManager instance = null;

    private Context context;
    // device id -> the types subscribed to it
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    /**
     * Non-null from the moment a connect starts until destroy or a failed connect clears it.
     * connect() treats non-null as a client that already exists, even before it is connected.
     */
    private MqttAsyncClient client;
    /**
     * True only while the config fetch is in flight. It stops a second fetch from starting, and it
     * lets connect(bean) drop a result that arrives after destroy.
     */
    private boolean connecting;

    public static HetMqttManager getInstance() {
        if (instance == null) {
            synchronized (HetMqttManager.class) {
                if (instance == null) {
                    instance = new HetMqttManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the MQTT config and connects. A failed fetch is tried again by the next subscribe.
     */
    public synchronized void init(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        connect();
    }

    public synchronized void destroy() {
        subscriptions.clear();
        // Reset so that a config fetch still in flight is dropped by connect(bean) when it
        // returns.
        connecting = false;
        if (client != null) {
            // The field is cleared first, because the Paho callbacks compare client with their own
            // c. After this they stop touching the subscriptions.
            MqttAsyncClient c = client;
            client = null;
            try {
                // Waits up to 1000 ms to quiesce and up to 1000 ms to disconnect before close.
                c.disconnectForcibly(1000, 1000);
                c.close();
            } catch (MqttException e) {
                Logc.e(TAG, "destroy: " + e);
            }
        }
    }

    public synchronized void subscribeDevice(String deviceId, String type) {
        // One set per device. Adding the same type twice keeps a single entry, and LinkedHashSet
        // keeps types in the order they were first added, which is the order dispatch posts in.
        Set<String> types = subscriptions.get(deviceId);
        if (types == null) {
            types = new LinkedHashSet<>();
            subscriptions.put(deviceId, types);
        }
        types.add(type);
        // Without a live client the type is only recorded and connectComplete subscribes it later.
        // connect() does nothing while an existing client is reconnecting.
        if (client != null && client.isConnected()) {
            subscribe(client, deviceId);
        } else {
            connect();
        }
    }

    /**
     * The topic is dropped when no type is left for the device.
     */
    public synchronized void unsubscribeDevice(String deviceId, String type) {
        Set<String> types = subscriptions.get(deviceId);
        // Returns unless the type was present and was the last one. For example, with types {a,
        // b}, removing a leaves {b} and keeps the topic.
        if (types == null || !types.remove(type) || !types.isEmpty()) {
            return;
        }
        subscriptions.remove(deviceId);
        // When not connected, only the map entry is removed. Since reconnects subscribe from the
        // map, the topic is not restored.
        if (client != null && client.isConnected()) {
            try {
                client.unsubscribe(TOPIC_PREFIX + deviceId);
            } catch (MqttException e) {
                Logc.e(TAG, "unsubscribe " + deviceId + ": " + e);
            }
        }
    }

    // fetches the config once at a time, unless a client is already there
    private void connect() {
        // A null context means init has not run. A client or a pending fetch means a connection is
        // already under way.
        if (context == null || client != null || connecting) {
            return;
        }
        connecting = true;
        // connect(bean) takes the instance lock itself, and the error path locks before resetting
        // the flag, so both callbacks change state under the lock.
        MqttApi.getInstance().getMqttConfig().subscribe(new Action1<MqttConnBean>() {
            @Override
            public void call(MqttConnBean bean) {
                connect(bean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                synchronized (HetMqttManager.this) {
                    connecting = false;
                }
                Logc.e(TAG, "mqtt config: " + throwable);
            }
        });
    }

    private synchronized void connect(MqttConnBean bean) {
        // A false flag here means destroy ran since the fetch began, so this config is ignored.
        if (!connecting) {
            return;
        }
        connecting = false;
        try {
            String clientId = TextUtils.isEmpty(bean.getClientId()) ? MqttAsyncClient.generateClientId() : bean.getClientId();
            final MqttAsyncClient c = new MqttAsyncClient("tcp://" + bean.getHost() + ":" + bean.getPort(), clientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker forgets subscriptions on every connect, which is why
            // connectComplete subscribes again. Automatic reconnect lets Paho retry after a lost
            // connection.
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            if (!TextUtils.isEmpty(bean.getUserName())) {
                options.setUserName(bean.getUserName());
            }
            if (!TextUtils.isEmpty(bean.getPassword())) {
                options.setPassword(bean.getPassword().toCharArray());
            }
            c.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // a clean session starts with no subscriptions
                    synchronized (HetMqttManager.this) {
                        // Ignores a client that has since been replaced or cleared.
                        if (client == c) {
                            for (String deviceId : subscriptions.keySet()) {
                                subscribe(c, deviceId);
                            }
                        }
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Logc.e(TAG, "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    dispatch(topic, message.getPayload());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            // Set before connect so that subscribeDevice sees a client and waits for
            // connectComplete instead of starting another fetch.
            client = c;
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logc.i(TAG, "connected " + c.getServerURI());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // a first connect is not retried by Paho: the next subscribe starts over
                    Logc.e(TAG, "connect failed: " + exception);
                    synchronized (HetMqttManager.this) {
                        if (client == c) {
                            client = null;
                            try {
                                c.close();
                            } catch (MqttException e) {
                                Logc.e(TAG, "close: " + e);
                            }
                        }
                    }
                }
            });
        } catch (MqttException e) {
            // Clears the client so the next subscribeDevice can try again; connecting is already
            // false.
            client = null;
            Logc.e(TAG, "connect: " + e);
        }
    }

    private void subscribe(MqttAsyncClient c, String deviceId) {
        try {
            // QoS 1 means at-least-once delivery, so subscribers can receive the same device
            // message twice.
            c.subscribe(TOPIC_PREFIX + deviceId, 1);
        } catch (MqttException e) {
            Logc.e(TAG, "subscribe " + deviceId + ": " + e);
        }
    }

    private void dispatch(String topic, byte[] payload) {
        // Topics outside device/ are ignored.
        if (!topic.startsWith(TOPIC_PREFIX)) {
            return;
        }
        String deviceId = topic.substring(TOPIC_PREFIX.length());
        List<String> types;
        // Copies the types under the lock, so parsing and posting run without it and work from a
        // fixed list.
        synchronized (this) {
            Set<String> set = subscriptions.get(deviceId);
            if (set == null) {
                return;
            }
            types = new ArrayList<>(set);
        }
        // Parsed once; the same object is posted for every type.
        MqttMsgData data = parse(payload);
        if (data == null) {
            return;
        }
        for (String type : types) {
            // The key is deviceId followed by type. For example, device d1 and type run give
            // d1run.
            RxManage.getInstance().post(deviceId + type, data);
        }
    }

    /**
     * Reads a message; null when it is not a JSON object with a code.
     */
    static MqttMsgData parse(byte[] payload) {
        try {
            // A parse error, or a payload that is not a JSON object, throws a RuntimeException,
            // which is caught below and turned into null.
            JsonObject json = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("code")) {
                return null;
            }
            JsonElement data = json.get("data");
            // String data is taken without its quotes; an object or array is kept as JSON text.
            // For example, "data":"x" gives x, and "data":{"a":1} gives {"a":1}.
            String jsonData = data == null || data.isJsonNull() ? null
                    : data.isJsonPrimitive() ? data.getAsString() : data.toString();
            JsonElement msg = json.get("msg");
            // getAsInt accepts a number or numeric text. Anything else throws, and the message is
            // dropped.
            return new MqttMsgData(json.get("code").getAsInt(), jsonData,
                    msg == null || msg.isJsonNull() ? null : msg.getAsString());
        } catch (RuntimeException e) {
            Logc.e(TAG, "bad message: " + e);
            return null;
        }
    }
}
