/*
 * Logs each request with its form body, then the reply status, address, time in milliseconds and,
 * when showResponse is set, the reply text. print builds the same kind of line for a given body
 * string.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import com.calsalio.log.Logc;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 打印请求和应答的日志，showResponse为true时带上应答内容
 */
public class HeTLoggerInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final String tag;
    private final boolean showResponse;

    public HeTLoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logc.d(tag, request.method() + " " + request.url() + " " + bodyOf(request.body()));
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds divided by 1000000: for example, 250000000 ns logs as 250ms.
        long ms = (System.nanoTime() - start) / 1000000;
        String text = "";
        ResponseBody body = response.body();
        if (showResponse && body != null) {
            BufferedSource source = body.source();
            // The whole body is pulled into the source buffer and a clone is read, so the original
            // buffer stays unread and the caller still gets the full body.
            source.request(Long.MAX_VALUE);
            MediaType type = body.contentType();
            text = source.buffer().clone().readString(type == null ? UTF8 : type.charset(UTF8));
        }
        Logc.d(tag, response.code() + " " + request.url() + " (" + ms + "ms) " + text);
        return response;
    }

    private static String bodyOf(RequestBody body) {
        if (body == null) {
            return "";
        }
        if (!(body instanceof FormBody)) {
            // Only form bodies are written out; multipart and other bodies log just their content
            // type in parentheses, so file contents never reach the log.
            return "(" + body.contentType() + ")";
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 一行日志：请求方法、地址、参数和应答内容
     */
    public static String print(String bodyString, Request request) {
        return request.method() + " " + request.url() + " params:" + bodyOf(request.body()) + " response:" + bodyString;
    }
}
