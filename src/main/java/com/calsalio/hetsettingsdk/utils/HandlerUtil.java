/*
 * Provides a Handler that forwards each message to a listener held only through a WeakReference,
 * so a pending message does not keep the listener alive. It also hands out increasing integer ids
 * from a static counter that starts above 2^24.
 */
package com.calsalio.hetsettingsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * @desc function: handler util
 */
public class HandlerUtil {
    public interface MessageListener {
        void onMessage(Message msg);
    }

    public static class StaticHandler extends Handler {
        WeakReference<MessageListener> listenerRef;

        public StaticHandler(MessageListener listener) {
            super();
            this.listenerRef = new WeakReference<MessageListener>(listener);
        }

        public StaticHandler(Looper looper, MessageListener listener) {
            super(looper);
            this.listenerRef = new WeakReference<MessageListener>(listener);
        }

        public StaticHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // If the listener has already been garbage-collected, the message is silently dropped.
            MessageListener listener = listenerRef.get();
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    }

    /**
     * Starts at 16777216, so the first nextId() returns 16777217 and each later call returns one
     * more.
     */
    private static int idCounter = 0x1 << 24;

    public static final int nextId() {
        return ++idCounter;
    }

}
