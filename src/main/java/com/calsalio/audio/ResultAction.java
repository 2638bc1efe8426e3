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
     * CODE_OK means success and hands data to the callback; any other code becomes a failure
     * carrying the response message.
     */
    public void onResult(Response response) {
        if (response.code == Response.CODE_OK) {
            callback.onResponse(response.data);
        } else {
            callback.onFailure(new Throwable(response.message));
        }
    }
}
