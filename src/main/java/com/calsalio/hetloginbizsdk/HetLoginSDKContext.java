/*
 * Holds one process-wide Android Context for the SDK, created lazily. getContext returns null
 * until setContext has been called.
 */
package com.calsalio.hetloginbizsdk;

import android.content.Context;

/**
 * 描述：HetSDk 初始化的关键Context
 */

public class HetLoginSDKContext {
    private static HetLoginSDKContext instance;

    private HetLoginSDKContext(){
    }

    public static HetLoginSDKContext getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if(instance == null){
            synchronized (HetLoginSDKContext.class){
                if(instance == null){
                    instance = new HetLoginSDKContext();
                }
            }
        }

        return instance;
    }

    private Context context;

    public void setContext(Context context){
        this.context = context;
    }

    public Context getContext(){
        return  context;
    }
}
