package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

/**
 * Talks to the skin device on the audio jack. Commands go out and frames come back through the
 * Connector named by the setting "connector" in unnamed/connector.properties on the class path;
 * whole frames go to the result listener. While started, a plug in of the jack makes the
 * controller ask the device for its battery: an answer within the listen timeout counts as the
 * device inserted, no answer as a listen timeout (something else is in the jack).
 */
public class DeviceController {

    static final String SETTING = "unnamed/connector.properties";
    public static final int ERROR_NO_LINK = 1;
    public static final int ERROR_LINK = 2;
    static final short CMD_BATTERY = 16;

    private static DeviceController instance;

    /**
     * Listen errors so far since the last plug in.
     */
    int retryCount;
    TimeoutHandler timeoutHandler;
    final ListenListener listener = new ListenListener() {
        @Override
        public void onListenTimeout() {
            connected = false;
            if (statusCallback != null) {
                statusCallback.onError();
            }
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private Context context;
    private Connector connector;
    private ResultListener resultListener;
    private StatusCallback statusCallback;
    private int listenTimeout = 2000;
    private BroadcastReceiver plugReceiver;
    private boolean plugged;
    private boolean listening;
    private volatile boolean connected;

    private final Connector.Receiver receiver = new Connector.Receiver() {
        @Override
        public void onReceive(byte[] bytes) {
            for (final Response response : collect(bytes)) {
                ResultListener l = resultListener;
                if (l != null) {
                    l.onResult(response);
                }
                if (response.code == Response.CODE_OK) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFrame(response.data);
                        }
                    });
                }
            }
        }
    };

    private DeviceController() {
    }

    /**
     * The context (may be null for the link alone) is kept for start().
     */
    public static synchronized DeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceController();
        }
        if (context != null && instance.plugReceiver == null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public interface StatusCallback {

        void onData(byte[] bytes);

        void onDisconnected();

        void onError();
    }

    interface ListenListener {

        void onListenTimeout();
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setListenTimeout(int listenTimeout) {
        this.listenTimeout = listenTimeout;
    }

    /**
     * Opens the link named by the setting.
     */
    public void connect(Connector.ConnectListener connectListener) {
        if (connector == null) {
            try {
                connector = loadConnector();
            } catch (Exception e) {
                connectListener.onConnectFailed(e, ERROR_LINK);
                return;
            }
            if (connector == null) {
                connectListener.onConnectFailed(
                        new IllegalStateException("no connector set in " + SETTING), ERROR_NO_LINK);
                return;
            }
            connector.setReceiver(receiver);
        }
        connector.connect(connectListener);
    }

    private static Connector loadConnector() throws Exception {
        InputStream in = DeviceController.class.getClassLoader().getResourceAsStream(SETTING);
        if (in == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        String name = properties.getProperty("connector");
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return (Connector) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
    }

    public boolean send(byte[] bytes) {
        Connector c = connector;
        return c != null && c.send(bytes);
    }

    /**
     * Drops the part of a frame received so far.
     */
    public void reset() {
        synchronized (buffer) {
            buffer.reset();
        }
    }

    /**
     * A good reply shows that the device is there.
     */
    public void receive(Response response) {
        if (response.code == Response.CODE_OK) {
            connected = true;
        }
    }

    /**
     * True once the device has answered, until it is pulled out, times out or is disconnected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Forgets the device until it answers again; the link stays open.
     */
    public void disconnect() {
        connected = false;
        reset();
    }

    /**
     * Closes the link; the next getInstance makes a new controller.
     */
    public void release() {
        stop();
        Connector c = connector;
        connector = null;
        if (c != null) {
            c.disconnect();
        }
        disconnect();
        synchronized (DeviceController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Watches the jack for plug in and pull out.
     */
    public void start() {
        if (plugReceiver != null) {
            return;
        }
        if (context == null) {
            throw new IllegalStateException("DeviceController has no context");
        }
        plugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPlug(intent.getIntExtra("state", 0) == 1);
            }
        };
        Intent sticky = context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (sticky != null) {
            onPlug(sticky.getIntExtra("state", 0) == 1);
        }
    }

    public void stop() {
        if (plugReceiver != null) {
            context.unregisterReceiver(plugReceiver);
            plugReceiver = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.stop();
        }
        stopListening();
        plugged = false;
    }

    private void onPlug(boolean nowPlugged) {
        if (nowPlugged == plugged) {
            return;
        }
        plugged = nowPlugged;
        if (plugged) {
            retryCount = 0;
            startListening();
        } else {
            if (timeoutHandler != null) {
                timeoutHandler.stop();
            }
            stopListening();
            connected = false;
            if (statusCallback != null) {
                statusCallback.onDisconnected();
            }
        }
    }

    /**
     * Asks the device for its battery and waits listenTimeout ms for any frame.
     */
    void startListening() {
        if (timeoutHandler != null) {
            timeoutHandler.stop();
        }
        listening = true;
        timeoutHandler = new TimeoutHandler(new ErrorHandler(this));
        timeoutHandler.start(listenTimeout);
        send(new Command(CMD_BATTERY).toBytes());
    }

    void stopListening() {
        listening = false;
    }

    private void onFrame(byte[] frame) {
        connected = true;
        if (!listening) {
            return;
        }
        listening = false;
        timeoutHandler.stop();
        if (statusCallback != null) {
            statusCallback.onData(frame);
        }
    }

    /**
     * Cuts whole frames (see Command) off the bytes received so far.
     */
    private List<Response> collect(byte[] bytes) {
        List<Response> responses = new ArrayList<>();
        synchronized (buffer) {
            buffer.write(bytes, 0, bytes.length);
            byte[] all = buffer.toByteArray();
            int start = 0;
            while (all.length - start >= 3) {
                int size = (all[start + 2] & 0xFF) + 4;
                if (all.length - start < size) {
                    break;
                }
                byte[] frame = new byte[size];
                System.arraycopy(all, start, frame, 0, size);
                start += size;
                if (Command.checksum(frame, size - 1) == frame[size - 1]) {
                    responses.add(new Response(Response.CODE_OK, frame, "ok"));
                } else {
                    responses.add(new Response(Response.CODE_CHECKSUM, frame, "checksum error"));
                }
            }
            buffer.reset();
            buffer.write(all, start, all.length - start);
        }
        return responses;
    }

    /**
     * Reports a listen timeout to the error handler unless stopped first.
     */
    static class TimeoutHandler extends Handler {

        private final ErrorHandler errorHandler;

        TimeoutHandler(ErrorHandler errorHandler) {
            super(Looper.getMainLooper());
            this.errorHandler = errorHandler;
        }

        void start(long delay) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorHandler.call(new TimeoutException("no answer from the audio-jack device"));
                }
            }, delay);
        }

        void stop() {
            removeCallbacksAndMessages(null);
        }
    }
}
