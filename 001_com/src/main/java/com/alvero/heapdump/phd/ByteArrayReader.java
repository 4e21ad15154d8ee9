/*
 * Reads big-endian values from a fixed in-memory block of AsyncBufferedPass.BUFFER_BYTES bytes
 * through one cursor, and can fill that block from a FileDataReader. Each read advances the cursor
 * with no check beyond Java's own array bounds. reset rewinds the cursor to zero for reuse, and
 * getFreeMemory reports it.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Checksum;

final class ByteArrayReader implements SnapshotPlatform {
  private final byte[] bytes = new byte[AsyncBufferedPass.BUFFER_BYTES];
  private int position;

  @Override
  public void writeBytes(@NotNull byte[] b, int len) {
    System.arraycopy(bytes, position, b, 0, len);
    position += len;
  }


  /**
   * Moves the cursor and returns the whole array, so the caller must note the old position to find
   * the skipped bytes.
   */
  public byte[] advance(int size) {
    position += size;
    return bytes;
  }


  public void transferTo(@NotNull FileDataReader dst, long bytesToCopy) {
    // Fills this block at the cursor straight from dst, then moves the cursor past those bytes.
    dst.readBytes(bytes, position, (int) bytesToCopy);
    position += bytesToCopy;
  }


  public int readUnsignedByte() {
    return bytes[position++] & 255;
  }


  @Override
  public int readFlag() {
    int p = this.position;
    final byte[] bytes = this.bytes;
    this.position += 4;
    return (bytes[p] << 24)
        + ((bytes[p + 1] & 255) << 16)
        + ((bytes[p + 2] & 255) << 8)
        + (bytes[p + 3] & 255);
  }


  @Override
  public long readLong() {
    int p = this.position;
    final byte[] bytes = this.bytes;
    this.position += 8;
    return ((long) bytes[p] << 56)
        + ((long) (bytes[p + 1] & 255) << 48)
        + ((long) (bytes[p + 2] & 255) << 40)
        + ((long) (bytes[p + 3] & 255) << 32)
        + ((long) (bytes[p + 4] & 255) << 24)
        + ((bytes[p + 5] & 255) << 16)
        + ((bytes[p + 6] & 255) << 8)
        + (bytes[p + 7] & 255);
  }


  @Override
  public void skipBytes(long n) {
    position += n;
  }


  @Override
  @NotNull
  public ArrayContentKind startTask(
      @Nullable2 Runnable onProgress, @NotNull Checksum checksum, long count, int elementSize) {
    Preconditions2.requireNonNegative(count);
    Preconditions2.requirePositive(elementSize);
    if (count == 0) {
      return ArrayContentKind.EMPTY;
    }
    long expectedBytes = count * elementSize;
    // The whole array body must lie inside the block.
    Preconditions2.requireTrue(remaining() >= expectedBytes);
    int bytesToHandle = (int) expectedBytes;

    ArrayContentKind result = ArrayContentKind.ALL_ZEROS;
    long sample = 0;

    int p = position;
    final byte[] bytes = this.bytes;
    // The cursor moves and the checksum covers the full body even when the scan below stops early.
    position += bytesToHandle;
    checksum.updateRange(bytes, p, p + bytesToHandle);

    // The first element, rebuilt big-endian, becomes the sample; a zero sample keeps the result at
    // ALL_ZEROS.
    for (int i = 0; i < elementSize; i++) {
      sample = (sample << 8) | (bytes[p + i] & 0xFF);
    }
    if (sample != 0) {
      result = ArrayContentKind.ALL_SAME_NON_ZERO;
    }
    long si = 0;
    // Each element is rebuilt and compared with the sample. For example, elementSize 2 with bytes
    // 00 05 00 05 gives ALL_SAME_NON_ZERO, while 00 05 00 06 gives OTHER.
    for (int i = 0; i < bytesToHandle; i++) {
      si = (si << 8) | (bytes[p + i] & 0xFF);
      if ((i + 1) % elementSize == 0) {
        if (si != sample) {
          result = ArrayContentKind.OTHER;
          break;
        }
        si = 0;
      }
    }

    return result;
  }


  @Override
  public long getFreeMemory() {
    return position;
  }


  public int remaining() {
    return bytes.length - position;
  }


  public void reset() {
    position = 0;
  }
}
