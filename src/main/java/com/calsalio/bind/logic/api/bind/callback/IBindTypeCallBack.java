/*
 * Supplies separate status callbacks for the start, success and failure stages.
 */
package com.calsalio.bind.logic.api.bind.callback;

public interface IBindTypeCallBack<T> {
    IBindStatusCallback<T> getStartCallback();
    IBindStatusCallback<T> getSuccessCallback();
    IBindStatusCallback<T> getFailCallback();
}
