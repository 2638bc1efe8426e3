/*
 * Rx error action for a send attempt that only writes the throwable's message to the manager's
 * log, notifying no callback.
 */
package com.calsalio.audio;

import rx.functions.Action1;

class SendErrorAction implements Action1<Throwable> {

    final AudioManager manager;

    SendErrorAction(AudioManager manager){
        this.manager=manager;
    }

    @Override
    public void call(Throwable throwable) {
        onError(throwable);
    }

    public void onError(Throwable throwable) {
        manager.log("send err!!!"+throwable.getMessage());
    }

}
