package app.hash;

import java.util.Arrays;

/**
 * A growable array of ints.
 */
public class IntList {
  /** A shared empty list, for results with no elements; callers must not add to it. */
  public static final IntList EMPTY = new IntList(0);

  protected int[] data;
  protected int size;

  public IntList() {
    this(10);
  }

  public IntList(final int initialCapacity) {
    data = new int[Math.max(1, initialCapacity)];
  }

  public IntList(final int[] values) {
    data = values.clone();
    size = values.length;
  }

  private void ensureCapacity(final int capacity) {
    if (capacity > data.length) {
      data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
    }
  }

  private void checkIndex(final int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("index=" + index + "; size=" + size);
    }
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public void add(final int value) {
    ensureCapacity(size + 1);
    data[size++] = value;
  }

  public void append(final int value) {
    add(value);
  }

  public void addAll(final int[] values) {
    ensureCapacity(size + values.length);
    System.arraycopy(values, 0, data, size, values.length);
    size += values.length;
  }

  public void addAll(final IntList values) {
    ensureCapacity(size + values.size);
    System.arraycopy(values.data, 0, data, size, values.size);
    size += values.size;
  }

  public void appendAll(final int[] values) {
    addAll(values);
  }

  public int get(final int index) {
    checkIndex(index);
    return data[index];
  }

  public int getInt(final int index) {
    return get(index);
  }

  public int at(final int index) { return get(index); }

  public int getQuick(final int index) {
    return data[index];
  }

  public int set(final int index, final int value) {
    checkIndex(index);
    final int previous = data[index];
    data[index] = value;
    return previous;
  }

  /** Adds delta to the element at index. */
  public void increment(final int index, final int delta) {
    checkIndex(index);
    data[index] += delta;
  }

  /** Removes the element at index, shifting the later ones down; returns it. */
  public int removeAt(final int index) {
    checkIndex(index);
    final int value = data[index];
    System.arraycopy(data, index + 1, data, index, size - index - 1);
    size--;
    return value;
  }

  public int clearAt(final int index) {
    return removeAt(index);
  }

  public int removeLast() {
    return removeAt(size - 1);
  }

  /** Removes the elements from index from (inclusive) to index to (exclusive). */
  public void removeRange(final int from, final int to) {
    if (from < 0 || to > size || from > to) {
      throw new IndexOutOfBoundsException("from=" + from + "; to=" + to + "; size=" + size);
    }
    System.arraycopy(data, to, data, from, size - to);
    size -= to - from;
  }

  public boolean contains(final int value) {
    return indexOf(value) >= 0;
  }

  public int indexOf(final int value) {
    for (int i = 0; i < size; i++) {
      if (data[i] == value) {
        return i;
      }
    }
    return -1;
  }

  public void clear() {
    size = 0;
  }

  public void reset() {
    clear();
  }

  /** A copy of the elements. */
  public int[] toArray() {
    return Arrays.copyOf(data, size);
  }

  public int[] toIntArray() {
    return toArray();
  }

  /** The elements, after which the list is empty. */
  public int[] takeAll() {
    final int[] result = toArray();
    clear();
    return result;
  }

  /** Replaces each element by what the function makes of it. */
  public void transformValues(final IntUnaryFunction function) {
    for (int i = 0; i < size; i++) {
      data[i] = function.execute(data[i]);
    }
  }

  /** Visits each element until the procedure returns false; returns whether all were visited. */
  public boolean forEach(final IntProcedure procedure) {
    for (int i = 0; i < size; i++) {
      if (!procedure.execute(data[i])) {
        return false;
      }
    }
    return true;
  }
  public boolean forEachKey(final IntProcedure procedure) { return forEach(procedure); }


  @Override
  public boolean equals(final Object o) {
    return o instanceof IntList && Arrays.equals(toArray(), ((IntList)o).toArray());
  }

  @Override
  public int hashCode() {
    int h = 1;
    for (int i = 0; i < size; i++) {
      h = 31 * h + data[i];
    }
    return h;
  }

  @Override
  public String toString() {
    return Arrays.toString(toArray());
  }
}
