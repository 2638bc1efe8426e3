/*
 * Rx success action for a send attempt that logs a fixed success line through the manager,
 * ignoring the Boolean result itself.
 */
package com.calsalio.audio;

import rx.functions.Action1;

class SendSuccessAction implements Action1<Boolean> {

    final AudioManager manager;

    SendSuccessAction(AudioManager manager){
        this.manager=manager;
    }

    @Override
    public void call(Boolean aBoolean) {
        onSuccess(aBoolean);
    }

    public void onSuccess(Boolean aBoolean) {
        manager.log("send success!!!");
    }
}
