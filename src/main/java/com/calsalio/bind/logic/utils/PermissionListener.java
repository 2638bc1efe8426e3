/*
 * Callback taking one boolean outcome, used to report location permission results.
 */
package com.calsalio.bind.logic.utils;

public interface PermissionListener {
    void onResult(boolean result);
}
