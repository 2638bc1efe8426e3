/*
 * Wraps each outgoing request body in an UploadProgressRequestBody tied to the given listener, so
 * the upload reports progress as it is written.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import com.calsalio.basic.data.http.okhttp.body.UploadProgressRequestBody;
import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UpLoadProgressInterceptor implements Interceptor {
    private UploadProgressListener progressListener;

    public UpLoadProgressInterceptor(UploadProgressListener progressListener){
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Requests without a body, such as GET, have nothing to measure and go through unchanged.
        if(originalRequest.body() == null)
            return chain.proceed(originalRequest);

        UploadProgressRequestBody upLoadRequestBody = new UploadProgressRequestBody(originalRequest.body(), progressListener);
        // The rebuilt request keeps originalRequest.method() and takes the wrapped body in place of the
        // original one.
        Request progressRequest = originalRequest.newBuilder().method(originalRequest.method(), upLoadRequestBody).build();

        return chain.proceed(progressRequest);
    }
}
