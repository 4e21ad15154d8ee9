package com.alvero.util2.io;

import com.alvero.annotations.NotNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that counts the bytes read (and skipped) through it. */
public class CountingInputStream extends FilterInputStream {
  private long count;

  public CountingInputStream(@NotNull InputStream in) {
    super(in);
  }

  /** The number of bytes read so far. */
  public long getCount() {
    return count;
  }

  /** Called after each read with the number of bytes it gave, -1 at the end of the stream. */
  protected void afterRead(long count) {
    // Skips -1 at end of stream and 0 from an empty read or skip, so the count never goes down.
    if (count > 0) {
      this.count += count;
    }
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    afterRead(b < 0 ? -1 : 1);
    return b;
  }

  @Override
  public int read(byte @NotNull [] b, int off, int len) throws IOException {
    int n = super.read(b, off, len);
    afterRead(n);
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    long skipped = super.skip(n);
    afterRead(skipped);
    return skipped;
  }

  /**
   * Without mark and reset, bytes re-read after a reset can't be counted twice.
   */
  @Override
  public boolean markSupported() {
    return false;
  }
}
