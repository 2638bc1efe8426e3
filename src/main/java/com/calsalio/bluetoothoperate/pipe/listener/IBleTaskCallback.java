/*
 * Adds a typed task-result callback, onTaskResult, to IBleCallback.
 */
package com.calsalio.bluetoothoperate.pipe.listener;

import com.calsalio.bluetoothbase.callback.IBleCallback;

public interface IBleTaskCallback<T> extends IBleCallback {
    void onTaskResult(T t);
}
