/*
 * Predicate callback: accept reports whether a given item of type T passes.
 */
package com.calsalio.bind.ui.callback;

public interface IDeviceItemListener<T> {

    boolean accept(T item);
}
