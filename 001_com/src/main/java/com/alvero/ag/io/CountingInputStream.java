/*
 * Wraps an input stream and keeps a running total of the bytes read or skipped through it, passing
 * every call on to the wrapped stream. Each read and skip path feeds its result into addCount.
 */
package com.alvero.ag.io;

import com.alvero.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CountingInputStream extends InputStream {
    @NotNull private final InputStream source;
    private       long                 myCount;

    public CountingInputStream(@NotNull final InputStream source) {this.source = source;}

    public long getCount() {return myCount;}

    // Takes a long so that skip results fit; zero and negative values, such as -1 at end of
    // stream, leave the total unchanged.
    protected void addCount(final long count) {
        if (count > 0) {
            myCount += count;
        }
    }

    @Override
    public int read(@NotNull final byte[] b) throws IOException {
        final int count = source.read(b);
        addCount(count);
        return count;
    }

    @Override
    public int read(@NotNull final byte[] b, final int off, final int len) throws IOException {
        final int count = source.read(b, off, len);
        addCount(count);
        return count;
    }

    @Override
    public int read() throws IOException {
        final int b = source.read();
        // The single-byte read returns a byte value 0..255 or -1, so it is mapped to a count of 1
        // or 0 rather than passed through.
        addCount(b == -1 ? 0 : 1);
        return b;
    }

    @Override
    public long skip(final long n) throws IOException {
        final long skipped = source.skip(n);
        addCount(skipped);
        return skipped;
    }

    @Override
    public int available() throws IOException {return source.available();}

    @Override
    public void close() throws IOException {source.close();}

    @Override
    public synchronized void mark(final int readlimit) {source.mark(readlimit);}

    // Rewinds only the wrapped stream; the count keeps the bytes already read, so bytes read again
    // after reset are counted again.
    @Override
    public synchronized void reset() throws IOException {source.reset();}

    @Override
    public boolean markSupported() {return source.markSupported();}
}
