package com.calsalio.bluetoothoperate.listener;

/**
 * Product model: json to bytes and back by data type, and the hook for raw frames.
 */
public interface IBleModelParse {
    byte[] parseJsonToByte(int type, String json);

    String parseByteToJson(int type, byte[] data);

    void sendToHook(byte[] data, int type);
}
