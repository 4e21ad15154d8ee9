package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * A single map entry object, read as a one-entry map; the adapter beside {@link MapEntryAccess}
 * of the other heap model.
 */
final class TreeEntryAdapter extends EntryProvider {
  private final int keyOffset;
  private final int valueOffset;

  TreeEntryAdapter(@NotNull ClassMetadata metadata) {
    // The key field is named "key"; the value field is the first of "value" and "val" that exists.
    this(metadata, "key", "value", "val");
  }

  TreeEntryAdapter(@NotNull ClassMetadata metadata, @NotNull String key, @NotNull String... value) {
    keyOffset = metadata.indexOfInstanceField(key);
    // Uses the first of the given value names that exists.
    valueOffset = metadata.indexOfAnyInstanceField(value);
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    // 0 as for the other heap model, although the entry itself is yielded once.
    return 0;
  }

  @Override
  @NotNull
  public EntryCursor entries(@NotNull final Heap heap, final int p) {
    // Both the key and the value field must exist, or no entry is given.
    if (keyOffset < 0 || valueOffset < 0) return EMPTY_ENTRY;
    return new VisitTrackingCursor() {
      int current = -1;

      @Override
      public boolean advance() {
        // The first call yields the entry itself, unless it is 0; every later call ends.
        if (current != -1) return false;
        current = p;
        return current != 0;
      }

      @Override
      public int getCurrent() {
        return current;
      }

      @Override
      public int getKey() {
        // Both references are read from the entry object itself, at field index + 1.
        return heap.getReference(current, 1 + keyOffset);
      }

      @Override
      public int getValue() {
        return heap.getReference(current, 1 + valueOffset);
      }
    };
  }
}
