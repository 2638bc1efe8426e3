/*
 * Adapts an Rx error notification to a command callback: each throwable passed to call goes
 * unchanged to the callback's onFailure.
 */
package com.calsalio.audio;

import rx.functions.Action1;

import unnamed.CommandCallback;

class ErrorAction implements Action1<Throwable> {

    final AudioManager manager;
    final CommandCallback callback;

    ErrorAction(AudioManager manager, CommandCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void call(Throwable throwable) {
        onError(throwable);
    }

    public void onError(Throwable throwable) {
        callback.onFailure(throwable);
    }
}
