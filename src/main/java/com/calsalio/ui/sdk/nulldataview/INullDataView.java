/*
 * Contract for empty-state views: show hint or message text, reset.
 */
package com.calsalio.ui.sdk.nulldataview;

public interface INullDataView{

    void showHint(String hint);

    void showMessage(String msg);

    void reset();

}
