/*
 * Holds one String flag with an accessor pair and a toString; the flag is text rather than a
 * boolean, so callers compare its string value themselves.
 */
package com.calsalio.hisap.model.healthpan;

public class H5HideNativeLoadingModel {

    private String hideNativeLoading;

    public String getHideNativeLoading() {
        return hideNativeLoading;
    }

    public void setHideNativeLoading(String hideNativeLoading) {
        this.hideNativeLoading = hideNativeLoading;
    }

    @Override
    public String toString() {
        return "H5HideNativeLoadingModel{" +
                "hideNativeLoading='" + hideNativeLoading + '\'' +
                '}';
    }
}
