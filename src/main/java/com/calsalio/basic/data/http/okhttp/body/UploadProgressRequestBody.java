/*
 * Wraps another RequestBody and reports upload progress. writeTo routes the delegate's output
 * through CountingSink, which tells the listener the running byte total and the total length after
 * each chunk.
 */
package com.calsalio.basic.data.http.okhttp.body;

import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UploadProgressRequestBody extends RequestBody {
    protected UploadProgressListener listener;
    protected RequestBody delegate;
    protected CountingSink countingSink;

    /**
     * Leaves delegate null, so setRequestBody must be called before the body is sent; contentType,
     * contentLength and writeTo all dereference it.
     */
    public UploadProgressRequestBody(UploadProgressListener listener) {
        this.listener = listener;
    }

    public UploadProgressRequestBody(RequestBody delegate, UploadProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public void setRequestBody(RequestBody body) {
        this.delegate = body;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length and is also what the listener receives as the
        // total.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh CountingSink for each writeTo resets the count to zero if the body is written
        // again.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the Okio buffer through CountingSink; without it the
        // last chunk would not reach the outer sink or be reported.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // Reported after the write, so bytesWritten counts only bytes passed on. For example,
            // a 20,000-byte body written in 8,192-byte chunks reports 8192, 16384, then 20000.
            listener.onRequestProgress(bytesWritten, contentLength());
        }
    }


}
