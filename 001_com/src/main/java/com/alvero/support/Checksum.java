/*
 * Wraps a CRC32 so callers can feed whole arrays, prefixes, index ranges or int values, and read
 * the result as a signed 32-bit int.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.util.zip.CRC32;

public class Checksum {
  @NotNull
  private final CRC32 crc = new CRC32();

  /**
   * Returns the current checksum value.
   */
  public int getValue() {
    return (int) crc.getValue();
  }

  /**
   * Resets this checksum to initial value (effectively to "empty checksum")
   */
  public void reset() {
    crc.reset();
  }

  public void update(@NotNull byte[] b) {
    updateLength(b, b.length);
  }

  public void updateLength(@NotNull byte[] b, int length) {
    updateRange(b, 0, length);
  }

  public void updateRange(@NotNull byte[] b, int start, int end) {
    if (start == end) {
      return;
    }
    // The range is end-exclusive, so its length is end - start; start 2 and end 5 feed three
    // bytes.
    crc.update(b, start, end - start);
  }

  public void updateInt(int value) {
    crc.update(value & 0xFF);
    crc.update((value >> 8) & 0xFF);
    crc.update((value >> 16) & 0xFF);
    crc.update((value >> 24) & 0xFF);
  }
}
