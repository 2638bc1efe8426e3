/*
 * Holds one process-wide instance, created lazily under a class lock, that carries the optional
 * location provider read by AppJavaScriptsBridge.userLocation; while none is set, the bridge falls
 * back to an IP-based lookup.
 */
package com.calsalio.h5.sdk.manager;

import com.calsalio.h5.sdk.callback.IUserLocationInterface;

/**
 * @desc native给h5的响应回调
 *
 */
public class AppJsNativeManager {
        private static AppJsNativeManager instance = null;

        public static AppJsNativeManager getInstance() {
            if (instance == null) {
                synchronized (AppJsNativeManager.class) {
                    if(instance == null){
                        instance = new AppJsNativeManager();
                    }
                }
            }
            return instance;
        }


        /**
         * Null until set; setting it back to null restores the IP fallback.
         */
        private  IUserLocationInterface userLocationInterface;

        public  IUserLocationInterface getUserLocationInterface() {
            return userLocationInterface;
        }

        public  void setUserLocationInterface(IUserLocationInterface userLocationInterface) {
            this.userLocationInterface = userLocationInterface;
        }

}
