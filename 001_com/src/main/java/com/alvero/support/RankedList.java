package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Keeps at most a given number of items, those of the highest rank; an item that ranks no higher
 * than the lowest of a full list is dropped. Iterates from the highest rank down.
 */
public class RankedList<T> implements Iterable<T> {
  private final int capacity;
  private final PriorityQueue<Ranked<T>> lowestFirst = new PriorityQueue<>(Comparator.comparingLong((Ranked<T> r) -> r.rank));

  public RankedList(int capacity) {
    this.capacity = capacity;
  }

  public void add(T item, long rank) {
    if (capacity <= 0) {
      return;
    }
    if (lowestFirst.size() >= capacity) {
      if (rank <= lowestFirst.peek().rank) {
        return;
      }
      lowestFirst.poll();
    }
    lowestFirst.add(new Ranked<>(item, rank));
  }

  public int size() {
    return lowestFirst.size();
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    List<Ranked<T>> sorted = new ArrayList<>(lowestFirst);
    sorted.sort(Comparator.comparingLong((Ranked<T> r) -> r.rank).reversed());
    List<T> items = new ArrayList<>(sorted.size());
    for (Ranked<T> r : sorted) {
      items.add(r.item);
    }
    return items.iterator();
  }

  private record Ranked<T>(T item, long rank) {}
}
