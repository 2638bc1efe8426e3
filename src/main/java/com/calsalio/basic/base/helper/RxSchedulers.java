/*
 * Supplies three Observable transformers that run the upstream on the io scheduler and deliver on
 * the Android main thread. _io_main also unwraps ApiResult and turns a nonzero code into an error.
 * apply_io_main maps every error to ApiException through toApiException.
 */
package com.calsalio.basic.base.helper;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 请求在io线程执行，结果回到主线程
 */
public class RxSchedulers {

    public static <T> Observable.Transformer<T, T> io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves the subscription and upstream work to io, and observeOn then
                // hands each event to the main thread.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 取出ApiResult中的data；code不为0时以ServerException结束
     */
    public static <T> Observable.Transformer<ApiResult<T>, T> _io_main() {
        return new Observable.Transformer<ApiResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<ApiResult<T>> observable) {
                return observable.map(new Func1<ApiResult<T>, T>() {
                    @Override
                    public T call(ApiResult<T> result) {
                        // Throwing inside map ends the stream with onError. For example, code 401
                        // with msg "no auth" reaches the subscriber as ServerException(401, "no
                        // auth"), while code 0 emits getData.
                        if (result.getCode() != 0) {
                            throw new ServerException(result.getCode(), result.getMsg());
                        }
                        return result.getData();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 结果原样交出，错误一律转成ApiException：http错误带状态码，其它为-1
     */
    public static <T> Observable.Transformer<T, T> apply_io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // The error is replaced rather than rethrown, so downstream onError always
                // receives an ApiException.
                return observable.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                    @Override
                    public Observable<? extends T> call(Throwable throwable) {
                        return Observable.error(toApiException(throwable));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * An existing ApiException passes through unchanged, and an HttpException for a 404 reply
     * becomes ApiException with code 404. Anything else, such as an IOException from a dropped
     * connection, gets code -1.
     */
    private static ApiException toApiException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        } else if (throwable instanceof HttpException) {
            return new ApiException(throwable, ((HttpException) throwable).code());
        }
        return new ApiException(throwable, -1);
    }
}
