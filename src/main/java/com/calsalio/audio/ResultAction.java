package com.calsalio.audio;

import rx.functions.Action1;

import unnamed.CommandCallback;
import unnamed.Response;

class ResultAction implements Action1<Response> {

    final AudioManager manager;
    final CommandCallback callback;

    ResultAction(AudioManager manager, CommandCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void call(Response response) {
        onResult(response);
    }

    /**
     * Code 0 means success and hands data to the callback; any other code becomes a failure
     * carrying the response message.
     */
    public void onResult(Response response) {
        if (response.code == 0) {
            callback.onResponse(response.data);
        } else {
            callback.onFailure(new Throwable(response.message));
        }
    }
}
