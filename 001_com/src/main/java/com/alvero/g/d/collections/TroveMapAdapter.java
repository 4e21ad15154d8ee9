package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Map variant of the hash set adapter: keys come from the set's slot array and values from the
 * "_values" array at the same index; the adapter beside {@link HashMapAccess} of the other heap
 * model.
 */
class TroveMapAdapter extends EntryProvider {
  private final TroveSetAdapter setAdapter;
  private final int valuesOffset;

  TroveMapAdapter(@NotNull ClassMetadata metadata) {
    // The set adapter supplies both the key slots and the count.
    setAdapter = new TroveSetAdapter(metadata);
    valuesOffset = metadata.indexOfInstanceField("_values");
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    return setAdapter.count(heap, p);
  }

  @Override
  @NotNull
  public final EntryCursor entries(@NotNull final Heap heap, final int p) {
    if (valuesOffset < 0) return EMPTY_ENTRY;
    final int values = heap.getReference(p, 1 + valuesOffset);
    if (values == 0) return EMPTY_ENTRY;
    // Null when p is 0, the class has no "_set" field, or the slot array is null.
    final TroveSetAdapter.SlotCursor keys = setAdapter.slots(heap, p);
    if (keys == null) return EMPTY_ENTRY;
    // keys and values are parallel arrays of the same length
    if (keys.slot != heap.arrayLength(values, 0)) return EMPTY_ENTRY;
    // Decided once per cursor, not once per entry.
    final boolean withValues = followsValue(heap, p);
    return new EntryCursor() {
      @Override
      public boolean advance() {
        // The key slots are walked from the top down, so entries come in descending slot order.
        return keys.advance();
      }

      @Override
      public int index() {
        // Entries have no object of their own.
        return 0;
      }

      @Override
      public int key() {
        return keys.index();
      }

      @Override
      public int value() {
        // The value at the slot just yielded, or 0 where the values are primitives.
        return withValues ? heap.getReference(values, 1 + keys.slot) : 0;
      }
    };
  }
}
