/*
 * Rx subscriber base that turns every error into an ApiException and passes it to the subclass
 * through onApiError. The error code comes from the root cause: the HTTP status for an
 * HttpException, the error code for a ResultException, and -1 for anything else. onCompleted and
 * onNext do nothing here, so subclasses override them to receive results.
 */
package com.calsalio.thirdlogin.callback;

import com.calsalio.thirdlogin.model.exception.ApiException;
import com.calsalio.thirdlogin.model.exception.ResultException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class AbsAPICallback<T> extends Subscriber<T> {


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Throwable throwable = e;
        //获取最根源的异常
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            ApiException exception = new ApiException(throwable, httpException.code());
            int code = httpException.code();
            exception.setDisplayMessage(httpException.getMessage());
            onApiError(exception);
        } else if (throwable instanceof ResultException) {
            ResultException resultException = (ResultException) throwable;
            ApiException apiExcepion = new ApiException(resultException, resultException.getErrorCode());
            apiExcepion.setDisplayMessage(resultException.getMessage());

            onApiError(apiExcepion);
        } else {
            // -1 marks errors that are neither HTTP nor result errors; the message is the root
            // cause's own message.
            ApiException exception = new ApiException(throwable, -1);
            exception.setDisplayMessage(throwable.getMessage());
            onApiError(exception);
        }

    }

    @Override
    public void onNext(T t) {

    }

    protected abstract void onApiError(ApiException e);
}
