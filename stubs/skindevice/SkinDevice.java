package skindevice;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Connector;

/**
 * Stand-in for the skin analyser on the audio jack together with the audio link to it (there is
 * no audio hardware here); unnamed/connector.properties names it as the link. plugIn and pullOut
 * send the headset-plug broadcast that a jack sends. While plugged in, the device answers the
 * frames it is sent (the unnamed.Command frame: type high, type low, length, data, checksum), on
 * its own thread:
 * 16 battery -> 16 [level]; 32 bind -> 33 [0, 0, 0, model, 0];
 * 48 [part] -> 49 [level], then 64 [part, level];
 * 65 (part set acknowledged) -> 80 [part << 4 | 1, value1 * 100 (2 bytes), value2 * 100 (2 bytes)].
 * Frames with a bad checksum and other types get no answer.
 */
public class SkinDevice implements Connector {

    private static volatile boolean plugged;
    private static volatile int level = 3;
    private static volatile int model = 1;
    private static volatile float value1 = 42.5f;
    private static volatile float value2 = 18.3f;

    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private volatile Receiver receiver;
    private volatile boolean open;
    private int part;

    public static void plugIn(Context context) {
        plugged = true;
        broadcast(context, 1);
    }

    public static void pullOut(Context context) {
        plugged = false;
        broadcast(context, 0);
    }

    private static void broadcast(Context context, int state) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("name", "skin analyser");
        intent.putExtra("microphone", 1);
        context.sendStickyBroadcast(intent);
    }

    public static void setReading(float first, float second) {
        value1 = first;
        value2 = second;
    }

    public static void setBattery(int batteryLevel) {
        level = batteryLevel;
    }

    public static void setModel(int modelNumber) {
        model = modelNumber;
    }

    @Override
    public void connect(ConnectListener listener) {
        open = true;
        listener.onConnected();
    }

    @Override
    public boolean send(byte[] bytes) {
        if (!open) {
            return false;
        }
        final byte[] frame = bytes.clone();
        if (plugged) {
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    answer(frame);
                }
            });
        }
        return true;
    }

    @Override
    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void disconnect() {
        open = false;
        thread.shutdownNow();
    }

    private void answer(byte[] frame) {
        if (frame.length < 4 || frame.length != (frame[2] & 0xFF) + 4
                || sum(frame, frame.length - 1) != frame[frame.length - 1]) {
            return;
        }
        int type = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
        switch (type) {
            case 16:
                reply(16, level);
                break;
            case 32:
                reply(33, 0, 0, 0, model, 0);
                break;
            case 48:
                part = frame.length > 4 ? frame[3] & 0xFF : 0;
                reply(49, level);
                reply(64, part, level);
                break;
            case 65:
                int a = Math.round(value1 * 100);
                int b = Math.round(value2 * 100);
                reply(80, (part << 4) | 1, a >> 8, a, b >> 8, b);
                break;
            default:
                break;
        }
    }

    private void reply(int type, int... data) {
        byte[] out = new byte[data.length + 4];
        out[0] = (byte) (type >> 8);
        out[1] = (byte) type;
        out[2] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            out[3 + i] = (byte) data[i];
        }
        out[out.length - 1] = sum(out, out.length - 1);
        Receiver r = receiver;
        if (open && r != null) {
            r.onReceive(out);
        }
    }

    private static byte sum(byte[] bytes, int count) {
        int s = 0;
        for (int i = 0; i < count; i++) {
            s += bytes[i] & 0xFF;
        }
        return (byte) s;
    }
}
