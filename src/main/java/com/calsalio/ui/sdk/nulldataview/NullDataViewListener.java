/*
 * Called when the user taps an empty-state view's hint text.
 */
package com.calsalio.ui.sdk.nulldataview;

public interface NullDataViewListener {

    void onHintClicked();
}
