package app.hash;

import java.util.Arrays;

/**
 * A growable array of longs indexed by small ints, such as a total per frame: adding at an index
 * past the end grows the array, and the new elements start at 0.
 */
public class LongArray {
  /** Shared empty array, where a loader found no values. */
  public static final LongArray EMPTY = new LongArray(0);

  /**
   * Only the first size elements are in use; slots past size stay 0 until a write reaches them.
   */
  protected long[] data;
  protected int size;

  public LongArray() {
    this(16);
  }

  public LongArray(final int initialCapacity) {
    // At least one slot, since a negative capacity would make new long[] throw.
    data = new long[Math.max(1, initialCapacity)];
  }

  private void ensureSize(final int newSize) {
    if (newSize > data.length) {
      // Grows to at least double, so appending n values one at a time copies O(n) elements in
      // total; e.g. length 16 asked for 17 becomes 32.
      data = Arrays.copyOf(data, Math.max(newSize, data.length * 2));
    }
    // Size only grows; a write below the end leaves it unchanged.
    if (newSize > size) {
      size = newSize;
    }
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  /** The element at index; fails past the end. */
  public long get(final int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("index=" + index + "; size=" + size);
    }
    return data[index];
  }

  public void set(final int index, final long value) {
    // Writing past the end grows the array; the elements skipped between the old end and index
    // read as 0.
    ensureSize(index + 1);
    data[index] = value;
  }

  /** Adds delta to the element at index, growing the array to reach it; returns the new value. */
  public long add(final int index, final long delta) {
    ensureSize(index + 1);
    // Returns the sum after the update; e.g. add(5, 3) on a new array returns 3 and makes size 6.
    return data[index] += delta;
  }

  public long increase(final int index, final long delta) {
    return add(index, delta);
  }

  public long increment(final int index) {
    return add(index, 1);
  }

  public long increment(final int index, final long delta) {
    return add(index, delta);
  }

  /** Appends the value after the last element. */
  public void append(final long value) {
    set(size, value);
  }

  /** Appends the elements of the other array. */
  public void appendAll(final LongArray values) {
    for (int i = 0; i < values.size(); i++) {
      append(values.get(i));
    }
  }

  /** Sets the elements from index from (inclusive) to index to (exclusive), growing the array to reach them. */
  public void fill(final int from, final int to, final long value) {
    ensureSize(to);
    Arrays.fill(data, from, to, value);
  }

  public int indexOf(final long value) {
    for (int i = 0; i < size; i++) {
      if (data[i] == value) {
        return i;
      }
    }
    return -1;
  }

  public long[] toArray() {
    return Arrays.copyOf(data, size);
  }
}
