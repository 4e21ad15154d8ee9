package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.support.Checksum;

/**
 * The {@link Checksum} of array contents under the names that the snapshot sinks use: the bytes
 * they read chunk by chunk go into the checksum.
 */
public class ByteVisitor extends Checksum {
  /** The first length bytes of buffer are the next chunk; the buffer is reused after the call. */
  public void visit(byte @NotNull [] buffer, int length) {
    // Bytes past length are left out, so a partly filled buffer can be passed.
    updateLength(buffer, length);
  }

  /** The bytes from start up to end, exclusive, are the next chunk. */
  public void visitRange(byte @NotNull [] buffer, int start, int end) {
    // end is exclusive, so start == end adds nothing.
    updateRange(buffer, start, end);
  }
}
