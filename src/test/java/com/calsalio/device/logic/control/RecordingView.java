/*
 * Records every view update and send callback as one tagged line in a list, so tests can wait for
 * or assert exact strings such as "run {...}", "config {...}", "sent" or "failed m100022006". It
 * serves both as the delegate's OnUpdateInView and as the ICtrlCallback passed to send().
 */
package com.calsalio.device.logic.control;

import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test view and send callback of the control tests: every update and send result as a line of text.
 */
class RecordingView extends OnUpdateInView implements ICtrlCallback {
    /**
     * A CopyOnWriteArrayList lets callbacks add lines from other threads while the test thread
     * polls contains() in its await loop.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();

    @Override
    protected void onUpdateRun(String str) {
        seen.add("run " + str);
    }

    @Override
    protected void onUpdateWarm(String str) {
        seen.add("error " + str);
    }

    @Override
    protected void onDeviceOffline() {
        seen.add("offline");
    }

    @Override
    protected void onDeviceOnline() {
        seen.add("online");
    }

    @Override
    protected void onDeviceError(String str) {
        seen.add("no device " + str);
    }

    @Override
    protected void onUpdateConfig(String str) {
        seen.add("config " + str);
    }

    @Override
    protected void onError(Throwable th) {
        seen.add("push error " + th.getMessage());
    }

    /**
     * The test waits for "sent" after a successful cloud answer to a send.
     */
    @Override
    public void onSucess() {
        seen.add("sent");
    }

    @Override
    public void onFailed(Throwable throwable) {
        // The throwable's message is appended as-is, so the test's expected string depends on the
        // exact message the delegate builds.
        seen.add("failed " + throwable.getMessage());
    }

    @Override
    public void onProtocolError(Throwable throwable) {
        seen.add("protocol " + throwable.getMessage());
    }
}
