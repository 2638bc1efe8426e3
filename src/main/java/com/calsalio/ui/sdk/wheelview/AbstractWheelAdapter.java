/*
 * Base for wheel adapters that keeps a lazily created list of DataSetObservers. Subclasses use it
 * to send onChanged or onInvalidated to each registered observer, in registration order.
 */
package com.calsalio.ui.sdk.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * wheelview抽象适配器
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    // Observers
    private List<DataSetObserver> datasetObservers;

    @Override
    public View getItemView(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * @see WheelViewAdapter#registerDataSetObserver(DataSetObserver)
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is made on first registration, so an adapter with no observers allocates none.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not filtered, so an observer registered twice is notified twice.
        datasetObservers.add(observer);
    }

    /**
     * @see WheelViewAdapter#unregisterDataSetObserver(DataSetObserver)
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            // Removes only the first matching entry, so a twice-registered observer keeps one
            // registration.
            datasetObservers.remove(observer);
        }
    }

    /**
     * Notifies observers about data changing
     */
    protected void notifyDataChanged() {
        // A null list means no observer was ever registered, so notifying does nothing.
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }

    /**
     * Notifies observers about invalidating data
     */
    protected void notifyDataInvalidated() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onInvalidated();
            }
        }
    }
}
