/*
 * Fans out received, sent and response byte arrays to registered IHookCallBack listeners through
 * one shared instance. Because the instance is itself an IHookCallBack, it can be passed wherever
 * a single hook is expected. Listeners are added and removed under a lock on the list, and nothing
 * is dispatched until setHookEnabled switches the flag on.
 */
package com.calsalio.bluetoothbase.utils;

import com.calsalio.bluetoothbase.callback.IHookCallBack;

import java.util.ArrayList;

public class HookManager implements IHookCallBack {
    private static final HookManager instance = new HookManager();
    /**
     * Starts false, so events are dropped until setHookEnabled turns it on.
     */
    protected boolean enabled = false;
    protected ArrayList<IHookCallBack> callbacks = new ArrayList<>();

    private HookManager() {
    }

    public static HookManager getInstance() {
        return instance;
    }

    /**
     * The flag changes only when the second argument equals the fixed token; null or any other
     * string leaves it untouched.
     */
    public void setHookEnabled(boolean e, String enable) {
        if (enable != null && enable.equals("enable@hook")) {
            this.enabled = e;
        }

    }

    public void addCallback(IHookCallBack t) {
        if (t != null) {
            synchronized (this.callbacks) {
                // Duplicates are ignored, so a listener added twice is still called once per
                // event.
                if (!this.callbacks.contains(t)) {
                    this.callbacks.add(t);
                }
            }

        }
    }

    public void removeCallback(IHookCallBack t) {
        if (t != null) {
            synchronized (this.callbacks) {
                if (this.callbacks.contains(t)) {
                    this.callbacks.remove(t);
                }
            }

        }
    }

    @Override
    public void onReceive(byte[] data) {
        synchronized (this.callbacks) {
            if (this.enabled) {
                // Iterating a copy lets a listener add or remove callbacks from inside its own
                // callback on this thread without a ConcurrentModificationException. Each listener
                // gets its own clone, so its edits never reach the others; data must be non-null
                // whenever a listener is called.
                for (IHookCallBack t : new ArrayList<>(this.callbacks)) {
                    t.onReceive(data.clone());
                }
            }

        }
    }

    @Override
    public void onSend(byte[] data) {
        synchronized (this.callbacks) {
            if (this.enabled) {
                for (IHookCallBack t : new ArrayList<>(this.callbacks)) {
                    t.onSend(data.clone());
                }
            }

        }
    }

    @Override
    public void onResponse(byte[] response) {
        synchronized (this.callbacks) {
            if (this.enabled) {
                for (IHookCallBack t : new ArrayList<>(this.callbacks)) {
                    t.onResponse(response.clone());
                }
            }

        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
