/*
 * Reads a map whose entries live in the collection referenced by its _set field. The reader of
 * that collection's class supplies the count and the entry objects, and this class reads the key
 * and value references out of each entry. The key and value field offsets come from the class of
 * the first entry seen and are kept for every later call on the same adapter.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Iterates the collection held in the <i>_set</i> field and supplies key and value references of its entries.
 */
class SetMapAccessor extends EntryProvider {
  private final int setOffset;
  int keyOffset = -1;
  int valueOffset = -1;
  /**
   * Set after the first lookup even when a field is missing, so a failed lookup is not retried and
   * resolveFields keeps returning false.
   */
  private boolean resolved;

  SetMapAccessor(@NotNull ClassMetadata metadata) {
    setOffset = metadata.indexOfInstanceField("_set");
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    if (setOffset < 0) {
      return NONE;
    }

    final int set = heap.getReference(p, 1 + setOffset);
    if (set == 0) {
      return NONE;
    }

    final CollectionAdapter collectionAdapter = heap.getClassOf(set).getLayout();
    return collectionAdapter == null ? NONE : collectionAdapter.count(heap, set);
  }

  boolean resolveFields(@NotNull Heap heap, int bDataSource) {
    if (!resolved) {
      final ClassMetadata metadata = heap.getClassOf(bDataSource);
      keyOffset = metadata.indexOfInstanceField("key");
      valueOffset = metadata.indexOfInstanceField("value");
      resolved = true;
    }
    return keyOffset >= 0 && valueOffset >= 0;
  }

  @Override
  @NotNull
  public final EntryCursor referents(@NotNull Heap heap, int manager) {
    if (setOffset < 0) {
      return EMPTY_ENTRY;
    }

    int set = heap.getReference(manager, 1 + setOffset);
    if (set == 0) {
      return EMPTY_ENTRY;
    }

    CollectionAdapter collectionAdapter = heap.getClassOf(set).getLayout();
    if (collectionAdapter == null) {
      return EMPTY_ENTRY;
    }

    // The first element is read ahead to find the entry class. The returned iterator then lags the
    // inner cursor by one step: it takes current from the element already advanced to, then
    // advances again to learn whether more remain.
    final IntCursor objects = collectionAdapter.iterate(heap, set);
    if (!objects.advance()) {
      return EMPTY_ENTRY;
    }

    final int first = objects.index();

    // A null first element leaves no class to take the offsets from.
    if (first == 0) {
      return EMPTY_ENTRY;
    }
    if (!resolveFields(heap, first)) {
      return EMPTY_ENTRY;
    }

    return new EntryIterator() {
      int current;
      boolean more = true;

      // Example with elements E1 and E2: the first call returns E1 and advances to E2, the second
      // returns E2 and finds no more, and the third returns false.
      @Override
      public boolean moveNext() {
        if (!more) {
          return false;
        }
        current = objects.index();
        more = objects.advance();
        return true;
      }

      @Override
      public int index() {
        return current;
      }

      @Override
      public int key() {
        return heap.getReference(current, 1 + keyOffset);
      }

      @Override
      public int value() {
        return heap.getReference(current, 1 + valueOffset);
      }
    };
  }

  @Override
  @NotNull
  public IntCursor iterate(@NotNull Heap heap, int p) {
    return referents(heap, p);
  }
}
