/*
 * Rx completion action that resets the shared device controller and then marks the manager as no
 * longer busy.
 */
package com.calsalio.audio;

import rx.functions.Action0;

class ResetAction implements Action0 {

    final AudioManager manager;

    ResetAction(AudioManager manager) {
        this.manager = manager;
    }


    @Override
    public void call() {
        AudioManager.deviceController.reset();
        manager.busy = false;
    }
}
