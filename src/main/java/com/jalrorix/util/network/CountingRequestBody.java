/*
 * Wraps another request body, passing its type and length through, and sends its bytes through a
 * ForwardingSink. That sink adds up each chunk's byteCount and reports the running total with the
 * length after every chunk.
 */
package com.jalrorix.util.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A request body that reports how many of its bytes have been written, for upload progress.
 */
public class CountingRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final ProgressListener listener;

    public CountingRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing. Under OkHttp's contract this is -1 when the length is unknown,
        // and the listener gets that value unchanged.
        final long contentLength = contentLength();
        // A new counter is made for each writeTo call, so a body written again counts from zero.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Called on the writing thread after each chunk has been passed on.
                listener.onProgress(written, contentLength);
            }
        });
        delegate.writeTo(counting);
        // Pushes bytes still held in the Okio buffer into the counting sink, so the last chunk is
        // written and reported.
        counting.flush();
    }
}
