package com.alvero.util2;

import com.alvero.annotations.NotNull;

/**
 * Receives the bytes of array contents chunk by chunk, as a snapshot sink reads them. This base
 * visitor lets the bytes pass (the sink itself classifies the contents); a subclass that needs the
 * bytes looks at them in {@link #visit}.
 */
public class ByteVisitor {
  /** The first length bytes of buffer are the next chunk; the buffer is reused after the call. */
  public void visit(byte @NotNull [] buffer, int length) {
  }
}
