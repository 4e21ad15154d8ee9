package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.ArrayList;

/**
 * Common type for items in the heap model.
 */
public interface HeapItem {
  public static final HeapItem[] EMPTY = new HeapItem[0];

  /** The reference this item was reached through on a path from a root, or null at the root. */
  default @Nullable2 HeapItem getRootReference() { return null; }

  public static @NotNull HeapItem[] toArray(@NotNull ArrayList<HeapItem> items) {
    // Returns a new array; an empty list yields a zero-length array.
    return items.toArray(new HeapItem[0]);
  }
}
