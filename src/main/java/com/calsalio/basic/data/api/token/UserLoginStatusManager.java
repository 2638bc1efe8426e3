/*
 * Lazily created login status singleton whose onTerminate drops the instance.
 */
package com.calsalio.basic.data.api.token;

/**
 * 登录状态的单例，应用结束时释放
 */
public class UserLoginStatusManager {
    private static volatile UserLoginStatusManager instance;

    private UserLoginStatusManager() {
    }

    public static UserLoginStatusManager getInstance() {
        if (instance == null) {
            synchronized (UserLoginStatusManager.class) {
                if (instance == null) {
                    instance = new UserLoginStatusManager();
                }
            }
        }
        return instance;
    }

    public void onTerminate() {
        // The next getInstance after this creates a new instance.
        instance = null;
    }
}
