/*
 * Generic result callback; both methods pass back an int type beside the result or error.
 */
package com.calsalio.hetloginbizsdk.callback;

public interface ILoginCallback<T> {
    void onSuccess(T t, int type);

    void onError(int errorId, String errorMsg, int type);
}
