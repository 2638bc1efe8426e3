/*
 * Adds a byte payload to CmdInfo and makes every copy path return this subtype. Copies share the
 * payload array, since Object.clone copies only references.
 */
package com.calsalio.bluetoothoperate.mode;

import com.calsalio.bluetoothbase.callback.IBleCallback;

public class HetOpenPlatformCmdInfo extends CmdInfo {

    private byte[] payload;

    public HetOpenPlatformCmdInfo() {
    }

    public HetOpenPlatformCmdInfo(IBleCallback callback) {
        super(callback);
    }

    public byte[] getPayload() {
        // Throws NullPointerException while no payload is set.
        return payload.clone();
    }

    public void setPayload(byte[] data) {
        payload = data.clone();
    }

    /**
     * CmdInfo.copy uses Object.clone, which keeps the runtime type, so the cast holds; calling
     * super.copy rather than copy avoids looping through the override below.
     */
    public HetOpenPlatformCmdInfo copyAsHetInfo() {
        return (HetOpenPlatformCmdInfo) super.copy();
    }

    @Override
    public CmdInfo copy() {
        return copyAsHetInfo();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyAsHetInfo();
    }
}
