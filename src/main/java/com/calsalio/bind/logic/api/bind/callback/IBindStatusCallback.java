/*
 * Reports how an operation ended: a T result on success, or the failure.
 */
package com.calsalio.bind.logic.api.bind.callback;

public interface IBindStatusCallback<T> {
    void onSuccess(T t);

    void onFailure(Throwable throwable);
}
