/*
 * Buffers primitive values and strings in a fixed 10 KiB array in little-endian form and leaves
 * the physical write to subclasses through flush. Writes go through writeByte, which calls flush
 * when the buffer is nearly full, and close flushes whatever is still pending.
 */
package com.alvero.io;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;

import java.io.Closeable;

public abstract class ByteSink implements Closeable {
  protected final byte[] buffer = new byte[10 * 1024];
  protected int count;
  
  public final void writeByte(final int b) {
    // The check fires when one free slot remains, so a flush implementation must write bytes 0 to
    // count and reset count to zero.
    if (count == buffer.length - 1) { flush(); }
    buffer[count++] = (byte)b;
  }
  
  public abstract void flush();

  /**
   * Least significant byte first: 0x01020304 is written as 04 03 02 01.
   */
  public final void writeInt(final int i) {
    writeByte(i);
    writeByte(i >> (1 << 3));
    writeByte(i >> (2 << 3));
    writeByte(i >> (3 << 3));
  }

  public final void writeLong(final long l) {
    // The low 32 bits are written first, then the high 32 bits, each low byte first, giving the
    // eight bytes in little-endian order.
    writeByte((int) l);
    writeByte((int) l >> (1 << 3));
    writeByte((int) l >> (2 << 3));
    writeByte((int) l >> (3 << 3));
    writeByte((int) (l >> 32));
    writeByte((int) (l >> 32) >> (1 << 3));
    writeByte((int) (l >> 32) >> (2 << 3));
    writeByte((int) (l >> 32) >> (3 << 3));
  }

  public final void writeString(final @NotNull String s) {
    final byte[] bs = Strings.toUtf8Bytes(s);
    // The prefix counts UTF-8 bytes, not characters, so "é" is written as length 2 followed by two
    // bytes.
    writeInt(bs.length);
    for (byte b : bs) {
      writeByte(b);
    }
  }
  
  public final void writeNullableString(final @Nullable String str) {
    if (str != null) {
      writeString(str);
    } else {
      // -1 marks null, which keeps it apart from an empty string, whose length is 0.
      writeInt(-1);
    }
  }
  
  @Override
  public void close() {
    flush();
  }
}
