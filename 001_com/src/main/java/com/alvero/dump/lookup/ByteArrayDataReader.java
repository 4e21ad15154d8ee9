/*
 * Serves reads from a fixed in-memory array, with pos as the one cursor every method advances.
 * transferTo fills the array from a SnapshotFileReader at pos, reset rewinds to 0, and the read
 * methods decode big-endian values. createTask hands a block to a visitor and classifies its
 * elements as empty, all zero, all one nonzero value, or mixed.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.Checks;
import com.alvero.util2.ByteVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ByteArrayDataReader implements SnapshotSink {
  private final byte[] data = new byte[ParallelSnapshotWriter.BUFFER_SIZE_BYTES];
  private int pos; // current read position in data

  /**
   * Despite its name this copies length bytes out of data into dest, starting at pos.
   */
  @Override public void writeBytes(@NotNull byte[] dest, int length) {
    System.arraycopy(this.data, this.pos, dest, 0, length);
    this.pos += length;
  }

  /**
   * Returns the whole array, so the caller must note pos beforehand to locate the bytes just
   * skipped.
   */
  public byte[] advanceAndGetBuffer(int nbytes) {
    this.pos += nbytes;
    return this.data;
  }


  public void transferTo(@NotNull SnapshotFileReader out, long bytesToWrite) {
    out.readInto(this.data, this.pos, (int) bytesToWrite);
    this.pos += bytesToWrite;
  }

  public int readUnsignedByte() {
    return (this.data[this.pos++] & 0xFF);
  }

  @Override public int readInt() {
    final int pos = this.pos;
    final byte[] data = this.data;

    this.pos += 4;
    return (data[pos] << 24) | ((data[pos + 1] & 0xFF) << 16)
           | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
  }

  @Override public long readLong() {
    final int pos = this.pos;
    final byte[] data = this.data;

    this.pos += 8;
    // The fifth byte is cast to long before its 24-bit shift, since as an int a byte of 0x80 or
    // more would go negative and sign-extend into the upper half.
    return ((long) data[pos] << 56) | ((long) (data[pos + 1] & 0xFF) << 48)
           | ((long) (data[pos + 2] & 0xFF) << 40) | ((long) (data[pos + 3] & 0xFF) << 32)
           | ((long) (data[pos + 4] & 0xFF) << 24) | ((data[pos + 5] & 0xFF) << 16)
           | ((data[pos + 6] & 0xFF) << 8) | (data[pos + 7] & 0xFF);
  }

  @Override public void skipBytes(long n) {
    this.pos += n;
  }

  @Override public @NotNull ContentKind createTask(
      @Nullable Runnable progressReporter, @NotNull ByteVisitor visitor, long elementCount, int elementSize) {
    if (elementCount < 0) {
      Checks.fail();
    }
    if (elementSize <= 0) {
      Checks.fail();
    }

    if (elementCount == 0) {
      return ContentKind.EMPTY;
    }

    long bytesToRead = elementCount * elementSize;
    if (remaining() < bytesToRead) {
      Checks.fail();
    }
    int lengthTotal = (int) bytesToRead;

    ContentKind kind = ContentKind.ALL_ZEROS;
    long previousValue = 0;
    int start = this.pos;
    byte[] buffer = this.data;

    this.pos += lengthTotal;

    visitor.visitRange(buffer, start, start + lengthTotal);

    long value = 0;
    // The first element, read big-endian, is the reference; with elementSize 4 and bytes 00 00 00
    // 07 it is 7, which selects ALL_SAME_NON_ZERO.
    for (int j = 0; j < elementSize; ++j) {
      value = (value << 8) | (0xFF & buffer[start + j]);
    }
    previousValue = value;
    if (previousValue != 0) {
      kind = ContentKind.ALL_SAME_NON_ZERO;
    }

    value = 0;
    // After every elementSize bytes the value is compared with the reference and reset; the first
    // mismatch gives OTHER and ends the scan.
    for (int i = 0; i < lengthTotal; i++) {
      value = (value << 8) | (0xFF & buffer[start + i]);
      if ((i + 1) % elementSize != 0) {
        continue;
      }
      if (value != previousValue) {
        kind = ContentKind.OTHER;
        break;
      }
      value = 0;
    }

    return kind;
  }

  @Override public long getPosition() {
    return this.pos;
  }

  public int remaining() {
    return this.data.length - this.pos;
  }
  public void reset() { this.pos = 0; }
}
