/*
 * Plain holder for two flags, verified and enabled, both false until their setters are called.
 */
package com.calsalio.hetloginuisdk.model;

public class SafeActivityParam {

    private boolean verified;
    private boolean enabled;


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
