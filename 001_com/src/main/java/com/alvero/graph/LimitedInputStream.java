package com.alvero.graph;

import java.io.FilterInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

import com.alvero.util2.MathUtils;

/**
 * Exposes at most remaining bytes of the wrapped stream. The single-argument constructor starts at
 * 0, so everything reads as end of stream until setRemaining is called.
 */
public final class LimitedInputStream extends FilterInputStream {
    private long remaining;

    public LimitedInputStream(@NotNull InputStream source) {
        this(source, 0L);
    }

    public LimitedInputStream(@NotNull InputStream source, long remaining) {
        super(source);
        this.remaining = remaining;
    }

    // Skips the rest of the limited region; the underlying stream stays open.
    @Override
    public void close() {
        this.skipRemaining();
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public void skipRemaining() {
        if (this.remaining > 0L) {
            this.skip(this.remaining);
        }

    }

    @Override
    @SneakyThrows
    public int available() {
        // Caps the result at the limit, e.g. 4096 available with 10 remaining gives 10.
        return MathUtils.min(super.available(), this.remaining);
    }

    @Override
    @SneakyThrows
    public int read() {
        if (this.remaining <= 0L) return -1;

        int x = super.read();
        if (x >= 0) this.remaining--;

        return x;
    }

    @Override
    @SneakyThrows
    public int read(@NotNull byte[] buffer, int offset, int length) {
        if (this.remaining <= 0L) return -1;

        // Shrinks the request to the limit so no byte past the region is consumed.
        int n = super.read(buffer, offset, MathUtils.min(length, this.remaining));
        if (n >= 0 ) this.remaining -= n;

        return n;
    }

    @Override
    @SneakyThrows
    public long skip(long skipSize) {
        // Skips at most up to the limit; the count actually skipped is deducted.
        long actualSize = super.skip(Math.min(skipSize, this.remaining));
        if (actualSize >= 0L) this.remaining -= actualSize;

        return actualSize;
    }
}
