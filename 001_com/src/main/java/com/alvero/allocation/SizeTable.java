/*
 * Stores one positive long per index in little memory. Values that are multiples of 4 and small
 * enough go into a single byte as value / 4. All other values sit in an overflow map, with the
 * byte set to 0xff as a marker. add reads through get and writes through put.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import collections.primitive.DataSource;

public final class SizeTable {
  private static final int SHIFT_BITS = 2;
  private static final int MAX_COMPACT_VALUE = 256;
  private static final byte OVERFLOW_MARKER = (byte) 0xff;
  /**
   * Equals 3, so a value is stored compactly only when its two low bits are zero.
   */
  private static final long ALIGN_MASK = (1 << SHIFT_BITS) - 1;

  private final int capacity;
  private final byte[] compactValues;
  private final DataSource overflowValues = new DataSource(1000, 0.75f);

  public SizeTable(int capacity) {
    this.capacity = capacity;
    compactValues = new byte[capacity];
  }

  public long get(int index) {
    byte b = compactValues[index];
    if (b == OVERFLOW_MARKER) {
      return overflowValues.get(index);
    }
    // An unset slot holds byte 0 and reads as 0. A stored byte of 6 reads back as 24.
    return (((long) b) & 0xff) << SHIFT_BITS;
  }

  public void put(int index, long value) {
    // Zero and negative values are rejected, including a sum computed by add.
    if (value <= 0) {
      throw new UnexpectedValueException(value);
    } else
    if ((value & ALIGN_MASK) == 0) {
      long shifted = value >> SHIFT_BITS;
      // Byte 255 is the overflow marker, so the compact range stops at 254. For example, 1016 fits
      // as 254, while 1020 (255) and 10 (not a multiple of 4) go to the overflow map.
      if (shifted < MAX_COMPACT_VALUE - 1) {
        compactValues[index] = (byte) shifted;
        return;
      }
    }
    compactValues[index] = OVERFLOW_MARKER;
    overflowValues.put(index, value);
  }

  public long add(int index, long value) {
    Preconditions2.requireNonNegative(index);

    value += get(index);
    put(index, value);
    return value;
  }

  @NotNull
  public String describe() {
    return capacity + " " + overflowValues.size() + " (" + (100L * overflowValues.size() / capacity) + "%)";
  }
}
