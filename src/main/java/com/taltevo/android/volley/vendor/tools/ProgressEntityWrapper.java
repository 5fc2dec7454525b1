/*
 * Wraps an upload entity so progress can be reported while it is sent. writeTo hands the wrapped
 * entity an output stream that counts the bytes passing through and calls the listener after each
 * write with the percentage of totalBytes sent so far.
 */
package com.taltevo.android.volley.vendor.tools;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports the share of totalBytes written so far (0..100) while the entity is sent.
 */
public class ProgressEntityWrapper extends HttpEntityWrapper {

    public interface ProgressListener {
        void progress(float percentage);
    }

    private final ProgressListener listener;
    private final long totalBytes;

    public ProgressEntityWrapper(HttpEntity entity, ProgressListener listener, long totalBytes) {
        super(entity);
        this.listener = listener;
        this.totalBytes = totalBytes;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A fresh counter for each writeTo, so a retried send starts again from 0.
        super.writeTo(new FilterOutputStream(out) {
            private long written;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes the whole chunk to the wrapped stream at once, instead of
                // FilterOutputStream's default of one byte at a time.
                out.write(b, off, len);
                written += len;
                // A totalBytes of 0 or less reports nothing and avoids dividing by zero. Example:
                // 512 of 2048 bytes gives 25.0.
                if (totalBytes > 0) {
                    listener.progress(100f * written / totalBytes);
                }
            }

            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array write so all counting happens in one place.
                write(new byte[]{(byte) b}, 0, 1);
            }
        });
    }
}
