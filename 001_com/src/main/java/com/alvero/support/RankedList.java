package com.alvero.support;

import java.util.Iterator;

import com.alvero.annotations.NotNull;

/**
 * Keeps at most a given number of items, those of the highest rank; the name under which the
 * inspections use {@link TopValues}, which does the work.
 */
public class RankedList<T> implements Iterable<T> {
  private final TopValues<T> values;

  public RankedList(int capacity) {
    // The capacity bounds how many items TopValues keeps; the lower-ranked ones beyond it are not
    // kept.
    values = new TopValues<>(capacity);
  }

  public void add(T item, long rank) {
    values.add(item, rank);
  }

  public int size() {
    return values.size();
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return values.iterator();
  }
}
