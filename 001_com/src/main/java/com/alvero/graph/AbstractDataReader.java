package com.alvero.graph;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common reading operations of {@link DataReader}.
 */
public abstract class AbstractDataReader extends InputStream {
  /**
   * Implementations decide byte order and end-of-stream handling.
   */
  public abstract int readInt();

  @Nullable
  public abstract String readString();

  @NotNull
  public abstract String readNonNullString();

  public abstract long readLong();

  /**
   * Reads 4-byte size of array or collection, and check its size for sanity.
   * @return the size read, non-negative.
   */
  public abstract int readCount();

  /**
   * Fills the whole array or fails; it never returns a partial read.
   */
  public abstract void readFully(byte[] buf);

  public abstract void skipBytes(long n);
}
