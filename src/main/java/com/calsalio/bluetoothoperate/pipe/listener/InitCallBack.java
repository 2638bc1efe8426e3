/*
 * Reports whether a Pipe finished initialising, with the pipe or an error text.
 */
package com.calsalio.bluetoothoperate.pipe.listener;

import com.calsalio.bluetoothoperate.pipe.Pipe;

public interface InitCallBack {
    void onPipeReady(Pipe pipe);

    void onInitFailed(String error);
}
