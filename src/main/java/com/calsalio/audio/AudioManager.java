/*
 * Sends byte commands to the device through a shared DeviceController and passes the device's
 * replies on. init builds the single instance, wires the controller's replies into onResponse and
 * connects. sendCommand with a callback runs one command at a time on an io thread: each attempt
 * starts with the stored reply cleared, timeouts are retried up to retryCount, and the result or
 * error reaches the callback on the main thread. onResponse both stores each frame for the waiting
 * command and posts it to the optional result listener. release cancels running sends and frees
 * the controller.
 */
package com.calsalio.audio;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import unnamed.CommandCallback;
import unnamed.Connector;
import unnamed.DeviceController;
import unnamed.Log2;
import unnamed.Response;
import unnamed.ResultListener;

/**
 * Sends commands to the skin device on the audio jack and hands its replies on. One command with a
 * callback waits at a time: it is sent, its reply awaited up to the send timeout, and sent again on
 * a timeout up to the retry count.
 */
public class AudioManager {

    /**
     * Static, so every instance shares it: init replaces it and release of any instance sets it to
     * null.
     */
    static DeviceController deviceController;
    /**
     * How long a command waits for its reply, in ms.
     */
    static int timeout;

    /**
     * The current instance. Only init sets it, and only release of that same instance clears it,
     * both under the class lock.
     */
    private static AudioManager instance;

    /**
     * True from the moment a command with a callback is accepted. While it is true, further such
     * commands fail at once.
     */
    volatile boolean busy;
    /**
     * Set by onResponse and cleared before each send attempt, retries included.
     */
    volatile boolean responseReceived;
    volatile Response response;

    private final boolean debug;
    private final int retryCount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private volatile ResultListener resultListener;

    /**
     * The send timeout goes into the static timeout field, so the latest init decides it for
     * everyone.
     */
    private AudioManager(ConfigBuilder builder) {
        debug = builder.debug;
        retryCount = builder.retryCount;
        timeout = builder.sendTimeout;
    }

    /**
     * Opens the link to the device with the given settings.
     */
    public static synchronized void init(ConfigBuilder builder) {
        // Releasing the old instance first cancels its commands and frees the old controller
        // before a new one is taken.
        if (instance != null) {
            instance.release();
        }
        final AudioManager manager = new AudioManager(builder);
        instance = manager;
        // the link needs no context; the status proxy gives the controller one
        deviceController = DeviceController.getInstance(null);
        deviceController.setListenTimeout(builder.connectTimeout);
        // Every frame from the controller goes to onResponse of this new manager.
        deviceController.setResultListener(new ResultListener() {
            @Override
            public void onResult(Response response) {
                manager.onResponse(response);
            }
        });
        Connector.ConnectListener listener = builder.connectListener;
        // A caller's connect listener replaces the default one, which only logs, and only in debug
        // mode.
        deviceController.connect(listener != null ? listener : new Connector.ConnectListener() {
            @Override
            public void onConnected() {
                manager.log("connected");
            }

            @Override
            public void onConnectFailed(Exception exception, int errCode) {
                manager.log("connect failed " + errCode + ": " + exception);
            }
        });
    }

    /**
     * Throws before init, and again after the current instance has been released.
     */
    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AudioManager.init has not been called");
        }
        return instance;
    }

    /**
     * Stops waiting commands and closes the link.
     */
    public void release() {
        // clear unsubscribes every running send but leaves the composite usable for later adds.
        subscriptions.clear();
        resultListener = null;
        busy = false;
        if (deviceController != null) {
            deviceController.release();
            deviceController = null;
        }
        synchronized (AudioManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Sends bytes without waiting for a reply.
     */
    public void sendCommand(byte[] bytes) {
        // A one-slot array lets the terminate action reach the subscription, which exists only
        // once subscribe returns. If the chain ends before that, the slot is still null, hence the
        // check.
        final Subscription[] subscription = new Subscription[1];
        subscription[0] = Observable.just(bytes)
                .map(new Func1<byte[], Boolean>() {
                    @Override
                    public Boolean call(byte[] b) {
                        // Runs on an io thread. The boolean goes to SendSuccessAction on the main
                        // thread, and an exception goes to SendErrorAction.
                        return deviceController.send(b);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (subscription[0] != null) {
                            subscriptions.remove(subscription[0]);
                        }
                    }
                })
                .subscribe(new SendSuccessAction(this), new SendErrorAction(this));
        subscriptions.add(subscription[0]);
    }

    /**
     * Sends bytes and gives callback the reply, on the main thread.
     */
    public void sendCommand(byte[] bytes, CommandCallback callback) {
        // Checked on the caller's thread, so a refusal reaches the callback there, at once, and
        // not on the main thread.
        if (busy) {
            callback.onFailure(new IllegalStateException("another command is waiting for its reply"));
            return;
        }
        busy = true;
        final Subscription[] subscription = new Subscription[1];
        subscription[0] = Observable.create(new SendCommandTask(this, bytes))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on every subscription, retries included, so each attempt starts
                        // with no stored reply.
                        response = null;
                        responseReceived = false;
                    }
                })
                .retry(new Func2<Integer, Throwable, Boolean>() {
                    @Override
                    public Boolean call(Integer attempts, Throwable throwable) {
                        // attempts counts failures from 1. With retryCount 2, the first and second
                        // timeouts resend and the third ends the command, three sends in all.
                        // Other errors are never retried.
                        return throwable instanceof TimeoutException && attempts <= retryCount;
                    }
                })
                .cast(Response.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new ResetAction(this))
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (subscription[0] != null) {
                            subscriptions.remove(subscription[0]);
                        }
                    }
                })
                .subscribe(new ResultAction(this, callback), new ErrorAction(this, callback));
        subscriptions.add(subscription[0]);
    }

    /**
     * A frame from the device: it answers the waiting command, and goes to the result listener.
     */
    void onResponse(final Response received) {
        // Stored before the flag is set. Both fields are volatile, so a thread that sees
        // responseReceived true also sees this reply.
        response = received;
        responseReceived = true;
        // Read once into a local, so the null check and the posted call use the same listener.
        final ResultListener listener = resultListener;
        if (listener != null) {
            // Posted to the main looper, so the listener runs on the main thread whatever thread
            // delivers the frame.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(received);
                }
            });
        }
    }

    void log(String msg) {
        if (debug) {
            Log2.log(msg);
        }
    }

    public static class ConfigBuilder {
        private boolean debug;
        /**
         * Defaults are 2000 ms to connect, 1000 ms per send and no retries, so a command is sent
         * only once.
         */
        private int connectTimeout = 2000;
        private int sendTimeout = 1000;
        private int retryCount;
        private Connector.ConnectListener connectListener;

        public ConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * How long a plugged-in device has to answer, in ms.
         */
        public ConfigBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public ConfigBuilder setSendTimeout(int sendTimeout) {
            this.sendTimeout = sendTimeout;
            return this;
        }

        /**
         * How many times a command is sent again after a timeout.
         */
        public ConfigBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public ConfigBuilder setConnectListener(Connector.ConnectListener connectListener) {
            this.connectListener = connectListener;
            return this;
        }
    }
}
