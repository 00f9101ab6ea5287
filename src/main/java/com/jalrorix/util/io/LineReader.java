/*
 * Fills buf from the stream up to 8192 bytes at a time. pos is the next unread byte and end is how
 * many bytes the last read filled. readLine and toLine share this state with no locking.
 */
package com.jalrorix.util.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads text lines ending in "\n" or "\r\n" from a stream. {@link #readLine()} throws
 * {@link EOFException} once the stream is used up; a last line without an ending is returned.
 */
public class LineReader implements Closeable {

    private final InputStream in;
    private final Charset charset;
    private final byte[] buf = new byte[8192];
    private int pos;
    private int end;

    public LineReader(InputStream in, Charset charset) {
        this.in = in;
        this.charset = charset;
    }

    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        boolean any = false;
        while (true) {
            // Refills only once every buffered byte is used, so one read can serve many short
            // lines.
            if (pos >= end) {
                end = in.read(buf, 0, buf.length);
                pos = 0;
                // A read of -1 or 0 counts as the end of input. Setting end to 0 makes the next
                // call read again and, having collected nothing, throw EOFException.
                if (end <= 0) {
                    end = 0;
                    if (!any) throw new EOFException();
                    return toLine(line);
                }
            }
            // Set before each byte is taken, so a final line with no newline is returned rather
            // than lost.
            any = true;
            byte b = buf[pos++];
            if (b == '\n') return toLine(line);
            line.write(b);
        }
    }

    private String toLine(ByteArrayOutputStream line) {
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        // Only one trailing '\r' is dropped: "a\r\r" gives "a\r". A '\r' inside a line stays.
        if (length > 0 && bytes[length - 1] == '\r') length--;
        return new String(bytes, 0, length, charset);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
