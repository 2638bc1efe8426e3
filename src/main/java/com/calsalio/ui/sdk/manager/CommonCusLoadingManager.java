/*
 * Keeps one CommonLoadingListener in a static field behind a lazily built singleton, so one caller
 * can store it and others read it back.
 */
package com.calsalio.ui.sdk.manager;

import com.calsalio.ui.sdk.CommonLoadingListener;

public class CommonCusLoadingManager {

    public static CommonCusLoadingManager instance;
    public static CommonLoadingListener loadingListener;

    public static CommonCusLoadingManager getInstance(){
        if(instance == null){
            // The second check under the class lock stops two first calls racing in from each
            // building an instance.
            synchronized (CommonCusLoadingManager.class){
                if(instance == null){
                    instance = new CommonCusLoadingManager();
                }
            }
        }
        return instance;
    }

    public void setLoadingListener(CommonLoadingListener listener){
        loadingListener = listener;
    }

    public CommonLoadingListener getLoadingListener(){
        return loadingListener != null ? loadingListener : null;
    }

}
