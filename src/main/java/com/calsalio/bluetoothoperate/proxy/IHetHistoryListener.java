/*
 * Receives HetHistoryProxy's assembled bytes or null, percent progress and errors.
 */
package com.calsalio.bluetoothoperate.proxy;

public interface IHetHistoryListener {

    void onDataReceived(byte[] response);


    void onProgress(int value);

    void onError(String error);
}
