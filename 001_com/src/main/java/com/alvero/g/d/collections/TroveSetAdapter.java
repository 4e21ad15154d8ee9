package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Open-addressing hash set whose slot array may hold FREE and REMOVED marker objects; the adapter
 * beside {@link HashSetAccess} of the other heap model.
 */
class TroveSetAdapter extends CollectionAdapter {
  private final int setOffset;
  private final int sizeOffset;
  /**
   * Both markers are -1 until load runs.
   */
  private int removedMarker = -1;
  private int freeMarker = -1;
  private boolean loaded;

  TroveSetAdapter(@NotNull ClassMetadata metadata) {
    setOffset = metadata.indexOfInstanceField("_set");
    sizeOffset = metadata.indexOfPrimitiveField("_size");
  }

  /** The markers are read once, from the class of the first object seen. */
  private void load(@NotNull Heap heap, int p) {
    if (loaded) return;
    // Runs once per adapter instance. The markers found for the first object are used for every
    // later object.
    loaded = true;
    removedMarker = findFieldValue(heap, "REMOVED", heap.getClassId(p));
    freeMarker = findFieldValue(heap, "FREE", heap.getClassId(p));
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    return sizeOffset < 0 ? NONE : (int) heap.readLong(p, sizeOffset);
  }

  @Override
  @NotNull
  public final IntCursor iterate(@NotNull Heap heap, int p) {
    final SlotCursor slots = slots(heap, p);
    return slots != null ? slots : EMPTY_CURSOR;
  }

  /** The cursor over the used slots, or null without a slot array. */
  final SlotCursor slots(@NotNull Heap heap, int p) {
    // Null for p 0 or a class without a "_set" field.
    if (p == 0 || setOffset < 0) return null;
    load(heap, p);
    final int set = heap.getReference(p, 1 + setOffset);
    return set == 0 ? null : new SlotCursor(heap, set);
  }

  // walks the slot array backwards, skipping empty, FREE and REMOVED slots
  final class SlotCursor implements IntCursor {
    private final Heap heap;
    private final int set;
    /** After advance, the index of the slot just yielded. */
    int slot;
    private int current;

    SlotCursor(@NotNull Heap heap, int set) {
      this.heap = heap;
      this.set = set;
      // Starts at the length, so the first advance decrements to the last slot. A length of 4
      // visits 3, 2, 1 and 0.
      slot = heap.arrayLength(set, 0);
    }

    @Override
    public boolean advance() {
      // Once the slots run out, slot stays below zero and every later call returns false.
      while (slot-- > 0) {
        final int ref = heap.getReference(set, 1 + slot);
        if (ref != 0 && ref != freeMarker && ref != removedMarker) {
          // slot is left at the yielded index; TroveMapAdapter reads the value at that index.
          current = ref;
          return true;
        }
      }
      return false;
    }

    @Override
    public int index() {
      return current;
    }
  }
}
