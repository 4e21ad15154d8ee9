package com.alvero.util2;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Elements each added with a weight, iterated from the smallest weight to the largest; elements
 * of equal weight keep the order in which they were added.
 */
public final class WeightedList<T> implements Iterable<T> {
  private final @NotNull ArrayList<Entry<T>> entries;
  /**
   * Starts true because an empty list is in order; every add clears it.
   */
  private boolean sorted = true;

  public WeightedList(int capacity) {
    entries = new ArrayList<>(capacity);
  }

  public void add(@NotNull T element, long weight) {
    entries.add(new Entry<>(element, weight));
    // Sorting is deferred to iterator(), so many adds cost only one sort.
    sorted = false;
  }

  public int size() {
    return entries.size();
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    if (!sorted) {
      // List.sort is stable, so equal weights stay in insertion order.
      entries.sort(Comparator.comparingLong(e -> e.weight));
      // ArrayList.sort counts as a modification, so an iterator opened before an add fails on its
      // next call.
      sorted = true;
    }
    Iterator<Entry<T>> it = entries.iterator();
    // remove() is not overridden, so it throws UnsupportedOperationException.
    return new Iterator<T>() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public T next() {
        return it.next().element;
      }
    };
  }

  private static final class Entry<T> {
    final @NotNull T element;
    final long weight;

    Entry(@NotNull T element, long weight) {
      this.element = element;
      this.weight = weight;
    }
  }
}
