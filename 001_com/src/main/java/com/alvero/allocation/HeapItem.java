package com.alvero.allocation;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;

/**
 * Common type for items in the heap model.
 */
public interface HeapItem {
  public static final HeapItem[] EMPTY = new HeapItem[0];

  public static @NotNull HeapItem[] toArray(@NotNull ArrayList<HeapItem> items) {
    // Returns a new array; an empty list yields a zero-length array.
    HeapItem[] result = items.toArray(new HeapItem[0]);
    return result;
  }
}
