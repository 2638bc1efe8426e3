/*
 * Singleton holding one NullDataViewFactory that callers use to build empty-state views.
 */
package com.calsalio.ui.sdk.nulldataview;

import android.content.Context;

public class NullDataViewManager {

    private NullDataViewFactory factory;

    private NullDataViewManager(){}

    public static NullDataViewManager getInstance(){
        return NullDataViewManagerHolder.instance;
    }

    public void setFactory(NullDataViewFactory f){
        factory = f;
    }

    public INullDataView createView(Context context, NullDataViewListener listener){
        // Returns null until setFactory is called, so callers must check the result.
        return factory != null ? factory.createView(context, listener) : null;
    }

    /**
     * The holder class is initialised on the first getInstance call, which builds the instance
     * once, lazily.
     */
    private static class NullDataViewManagerHolder{

        private static final NullDataViewManager instance = new NullDataViewManager();
    }
}
