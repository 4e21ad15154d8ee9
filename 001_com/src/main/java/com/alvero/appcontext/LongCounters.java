/*
 * Stores one non-negative long counter per index in [0, capacity). Each slot is a byte, and a
 * value that does not fit is kept in a hash map while its byte holds a marker. get, set and add
 * all read the byte first, so the byte decides which storage holds the current value.
 */
package com.alvero.appcontext;

import app.hash.IntLongMap;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.util.NegativeValueException;

public final class LongCounters {
  private static final int SMALL_LIMIT = 256;
  /**
   * Byte -1 is 0xFF unsigned, so 255 itself cannot sit inline; set(i, 255) goes to the map.
   */
  private static final byte OVERFLOW_MARKER = (byte) -1;
  private static final long ZERO = 0L;
  private static final int MIN_INDEX = 0;
  private final int capacity;
  private final byte[] smallValues;
  private final IntLongMap overflow = new IntLongMap(1000, 0.75f);

  public LongCounters(int capacity) {
    this.capacity = capacity;
    smallValues = new byte[capacity];
  }

  public long get(int index) {
    byte smallValue = smallValues[index];
    if (smallValue == OVERFLOW_MARKER) {
      return overflow.get(index);
    }
    // Masking undoes sign extension, so a stored byte of -2 reads back as 254.
    return (long) (smallValue & 0xFF) << ZERO;
  }

  // values below 0xFF live in the byte array, larger ones in the overflow map
  public void set(int index, long value) {
    if (value < 0) {
      throw new NegativeValueException(value);
    }
    if ((value & ZERO) == 0L) {
      long longSmallValue = value >> ZERO;
      if (longSmallValue < 0xFF) {
        smallValues[index] = (byte) longSmallValue;
        return;
      }
    }
    smallValues[index] = OVERFLOW_MARKER;
    overflow.put(index, value);
  }

  public long add(int index, long delta) {
    Checks.checkNonNegative(index);
    long result = get(index) + delta;
    set(index, result);
    return result;
  }

  @NotNull
  public String describe() {
    return capacity + " " + overflow.size() + " (" + (100L * overflow.size() / capacity) + "%)";
  }
}
