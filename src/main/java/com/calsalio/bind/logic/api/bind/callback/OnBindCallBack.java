/*
 * Bind listener with hooks that return a boolean, one for a bound value and one for a bind error.
 */
package com.calsalio.bind.logic.api.bind.callback;

public abstract class OnBindCallBack<T> {
    public abstract boolean onBind(T data);
    public abstract boolean onBindError(T data, Throwable throwable);
}
