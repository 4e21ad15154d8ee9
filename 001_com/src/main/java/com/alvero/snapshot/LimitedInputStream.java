/*
 * Caps how many bytes may be read or skipped from a wrapped stream, so one stream can be consumed
 * in bounded sections: setRemaining starts a section and close skips whatever of it is left,
 * leaving the wrapped stream at the next section.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import lombok.SneakyThrows;

import java.io.FilterInputStream;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {
  private long remaining;

  public LimitedInputStream(@NotNull InputStream in) {
    // With a limit of 0 every read returns -1 until setRemaining is called.
    this(in, 0);
  }

  public LimitedInputStream(@NotNull InputStream in, long limit) {
    super(in);
    this.remaining = limit;
  }

  /**
   * Does not close the wrapped stream; only skips the bytes remaining within the limit.
   */
  @Override
  public void close() {
    skipRemaining();
  }

  public void setRemaining(long value) {
    remaining = value;
  }

  public void skipRemaining() {
    if (remaining > 0) {
      skip(remaining);
    }
  }

  @Override
  @SneakyThrows
  public int available() {
    return Utils.minIntLong(super.available(), remaining);
  }

  @Override
  @SneakyThrows
  public int read() {
    // End of stream is reported once the limit is spent, even if the wrapped stream holds more.
    if (remaining <= 0) {
      return -1;
    }
    int result = super.read();
    if (result >= 0) {
      remaining--;
    }
    return result;
  }

  @Override
  @SneakyThrows
  public int read(@NotNull byte[] b, int off, int len) {
    if (remaining <= 0) {
      return -1;
    }
    int result = super.read(b, off, Utils.minIntLong(len, remaining));
    if (result >= 0) {
      remaining -= result;
    }
    return result;
  }

  @Override
  @SneakyThrows
  public long skip(long n) {
    n = super.skip(Math.min(n, remaining));
    if (n >= 0) {
      remaining -= n;
    }
    return n;
  }
}
