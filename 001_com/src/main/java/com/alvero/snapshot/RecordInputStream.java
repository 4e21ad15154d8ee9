/*
 * Abstract InputStream that adds typed reads for flags, labels, text, longs, shorts and whole
 * buffers; readLabel may return null, but readText may not.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.InputStream;

public abstract class RecordInputStream extends InputStream {
  public abstract int readFlag();

  @Nullable
  public abstract String readLabel();

  @NotNull
  public abstract String readText();

  public abstract long readLong();

  public abstract int readShort();

  public abstract void readFully(byte[] buffer);

  /**
   * Returns nothing, unlike InputStream.skip, which reports how many bytes it skipped.
   */
  public abstract void skipBytes(long count);
}
