package com.calsalio.audio;

import unnamed.BlockingTask;
import unnamed.Response;
import unnamed.ResponseException;

class SendCommandTask extends BlockingTask {

    final AudioManager manager;
    final byte[] bytes;

    SendCommandTask(AudioManager manager, byte[] bytes) {
        this.manager = manager;
        this.bytes = bytes;
    }

    @Override
    public Object execute() throws InterruptedException {
        return sendAndWait();
    }

    /**
     * send the command,and wait until response received
     * or timeout
     *
     * @return the current response
     * @throws InterruptedException
     */
    public Response sendAndWait() throws InterruptedException {
        //invoke send
        final boolean result = AudioManager.deviceController.send(bytes);
        manager.log("send result:" + result);
        int elapsed = 0;
        // Polls every 50 ms until a response arrives or the timeout passes; with timeout 1000 this
        // means at most 20 sleeps.
        while (!manager.responseReceived && (elapsed++ * 50 < AudioManager.timeout)) {//wait for response with timeout
            Thread.sleep(50L);//wait every 50ms,for response
        }
        // A non-zero code becomes a ResponseException; a null response is returned as is.
        if (manager.response != null && manager.response.code != Response.CODE_OK) {
            throw new ResponseException(manager.response.code, manager.response.message);
        }
        return manager.response;
    }

}
