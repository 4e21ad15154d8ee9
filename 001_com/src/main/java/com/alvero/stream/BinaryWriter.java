/*
 * Buffers primitive values and strings in a fixed 10240-byte array in little-endian order, passing
 * the buffer to a subclass's flush, which must write buffer[0..position) and reset position.
 */
package com.alvero.stream;

import com.alvero.support.StringUtils;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BinaryWriter implements Closeable {
  protected final byte[] buffer = new byte[10240];
  protected int position;

  public final void writeByte(int value) {
    // Flushes when only one slot is left, so a write never runs past the array.
    if (position == buffer.length - 1) {
      flush();
    }
    buffer[position++] = (byte) value;
  }

  public abstract void flush();

  // little-endian
  public final void writeInt(int value) {
    writeByte(value);
    writeByte(value >> 8);
    writeByte(value >> 16);
    writeByte(value >> 24);
  }

  public final void writeLong(long value) {
    writeInt((int) value);
    writeInt((int) (value >> 32));
  }

  public final void writeString(@NotNull String s) {
    byte[] utf8s = StringUtils.toUtf8Bytes(s);
    // The prefix is the UTF-8 byte count, not the character count; writeNullableString writes -1
    // in its place for null.
    writeInt(utf8s.length);
    for (byte b : utf8s) {
      writeByte(b);
    }
  }

  public final void writeNullableString(@Nullable String s) {
    if (s != null) {
      writeString(s);
    } else {
      writeInt(-1);
    }
  }

  @Override
  public void close() {
    flush();
  }
}
