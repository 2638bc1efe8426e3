/*
 * Keeps one lazily created instance that other code uses to store and read back a single
 * SafeActivityParam. The constructor is private, so getInstance is the only way to reach it.
 */
package com.calsalio.hetloginuisdk.manager;

import com.calsalio.hetloginuisdk.model.SafeActivityParam;

public class HetLoginUIManager {


    private static HetLoginUIManager instance = null;

    private HetLoginUIManager() {

    }

    public static HetLoginUIManager getInstance() {
        if (instance == null) {
            synchronized (HetLoginUIManager.class) {
                if (instance == null) {
                    instance = new HetLoginUIManager();
                }
            }
        }
        return instance;
    }


    /**
     * Stays null until setActivityParam is called, so callers of getActivityParam must expect
     * null.
     */
    private SafeActivityParam activityParam;

    public SafeActivityParam getActivityParam() {
        return activityParam;
    }

    public void setActivityParam(SafeActivityParam activityParam) {
        this.activityParam = activityParam;
    }
}
