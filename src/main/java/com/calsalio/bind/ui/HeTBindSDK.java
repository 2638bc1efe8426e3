/*
 * Lazily creates one shared instance on the first getInstance call, checking again inside a class
 * lock so racing first calls build it once.
 */
package com.calsalio.bind.ui;

public class HeTBindSDK {
    private static HeTBindSDK instance=null;

    public static HeTBindSDK getInstance() {
        if (instance==null) {
            synchronized (HeTBindSDK.class){
                if (instance==null){
                    instance=new HeTBindSDK();
                }
            }
        }
        return instance;
    }


}
