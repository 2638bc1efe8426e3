/*
 * Builds an empty-state view for a context, given a hint-click listener.
 */
package com.calsalio.ui.sdk.nulldataview;

import android.content.Context;

public interface NullDataViewFactory {

    INullDataView createView(Context context,NullDataViewListener listener);
}
