/*
 * Bridges the device controller's status events to an AudioStatusListener. start starts the
 * controller for this context and registers a callback that turns incoming data, disconnects and
 * errors into the listener's three methods, and stop stops the controller.
 */
package com.calsalio.audio.skin;

import android.content.Context;

import unnamed.Checks;
import unnamed.DeviceController;

public class AudioStatusProxy {
    AudioStatusListener listener;
    private Context context;

    public AudioStatusProxy(Context context, AudioStatusListener listener) {
        this.context = context;
        this.listener = listener;
        Checks.checkNotNull(context, "this context is null.");
        Checks.checkNotNull(listener, "this statusListener is null.");
    }

    public void start() {
        DeviceController.getInstance(context).start();
        DeviceController.getInstance(context).setStatusCallback(new DeviceController.StatusCallback() {
            @Override
            public void onData(byte[] bytes) {
                // Only the fact that data arrived is passed on; the bytes themselves are not
                // forwarded.
                listener.onDataAvailable();
            }

            @Override
            public void onDisconnected() {
                listener.onDisconnected();
            }

            @Override
            public void onError() {
                listener.onStatusError();
            }
        });
    }

    public void stop() {
        DeviceController.getInstance(context).stop();
    }
}
