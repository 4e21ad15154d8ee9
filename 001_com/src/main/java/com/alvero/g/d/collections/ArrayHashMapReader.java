package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.util.BitSet;

import org.jetbrains.annotations.NotNull;

/**
 * Trove maps from primitive keys to objects: the values sit in "_values" at the slots whose
 * "_states" byte is 1, and the keys are primitives, so no key reference is reported. The snapshot
 * side twin of {@link ArrayRefs}.
 */
class ArrayHashMapReader extends FlaggedEntryAccess {
  /** Below zero when the class has no such field. */
  private final int statesOffset;
  private final int valuesOffset;
  private final int sizeOffset;

  ArrayHashMapReader(@NotNull ClassInfo info) {
    // Each offset stays below zero when its field or method is missing.
    statesOffset = info.indexOfField("_states");
    valuesOffset = info.indexOfField("_values");
    sizeOffset = info.indexOfMethod("_size");
  }

  @Override
  public boolean isSetLike() {
    return false;
  }

  @Override
  public int size(@NotNull HeapSnapshot heap, int id) {
    // -1 tells an unknown size apart from an empty map.
    return sizeOffset < 0 ? -1 : (int) heap.readField(id, sizeOffset);
  }

  @NotNull
  @Override
  public EntryCursor childOf(@NotNull HeapSnapshot snapshot, int id) {
    if (statesOffset < 0 || valuesOffset < 0) return EMPTY_ENTRIES;
    // Field and array references are read at index + 1, here and for the slots below.
    final int values = snapshot.getRef(id, valuesOffset + 1);
    final int states = snapshot.getRef(id, statesOffset + 1);
    // States must be a primitive array because they are compared with the byte value 1.
    if (values == 0 || states == 0 || !snapshot.isPrimitiveArray(states)) return EMPTY_ENTRIES;
    final int length = snapshot.getArrayLength(states, 0);
    // States and values are read by the same slot, so arrays of other lengths give no entries.
    if (length != snapshot.getArrayLength(values, 0)) return EMPTY_ENTRIES;
    // Full slots are collected once, up front. The cursor then visits them in ascending slot
    // order.
    final BitSet full = new BitSet(length);
    snapshot.processValues(states, (value, slot) -> {
      if (value == 1) full.set((int) slot);
    }, 0, length);
    return new EntryCursor() {
      private int slot = -1;

      @Override
      public boolean hasNext() {
        // Slot starts at -1, so the first search begins at slot 0. nextSetBit gives -1 past the
        // last full slot.
        slot = full.nextSetBit(slot + 1);
        return slot >= 0;
      }

      @Override
      public int getCurrent() {
        // Entries have no object of their own.
        return 0;
      }

      @Override
      public int getKey() {
        // Keys are primitives, so there is no key reference to give.
        return 0;
      }

      @Override
      public int getValue() {
        return snapshot.getRef(values, 1 + slot);
      }
    };
  }
}
