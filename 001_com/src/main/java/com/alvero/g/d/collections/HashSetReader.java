/*
 * Enumerates the live elements of a hash set object in a heap snapshot, using field offsets
 * resolved from the set's class and, on first use, from the class of its first slot object. `size`
 * subtracts a free count from the stored count when both fields exist. `iterator` picks a walk on
 * the same test. With no free-count field, slots are scanned backward from the last index,
 * skipping entries whose stored hash is negative. Otherwise buckets are scanned forward up to the
 * count, skipping entries whose next link is below -1.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the values of a hash set stored as a slot array.
 */
class HashSetReader extends ArrayElements {
  /**
   * Each offset is negative when none of the listed names exist; every method checks its offsets
   * before reading through them.
   */
  private final int slotsOffset;
  private final int countOffset;
  private final int lastIndexOffset;
  private final int freeCountOffset;

  /**
   * One flag guards both entry layouts, so whichever walk runs first fixes the cached offsets that
   * later calls reuse.
   */
  private boolean layoutResolved;
  private int valueOffset;
  private int hashCodeOffset;
  private  int valueFieldOffset;
  private  int nextFieldOffset;

  HashSetReader(@NotNull ClassInfo classInfo) {
    super();

    slotsOffset = classInfo.indexOfAnyField("_entries", "_slots", "m_slots");
    countOffset = classInfo.indexOfAnyMethod("_count", "m_count");
    lastIndexOffset = classInfo.indexOfAnyMethod("_lastIndex", "m_lastIndex");
    freeCountOffset = classInfo.indexOfMethod("_freeCount");
  }

  @Override
  public int size(@NotNull HeapSnapshot snapshot, int objectId) {
    if (countOffset < 0) return NO_INDEX;

    int count = (int) snapshot.readField(objectId, countOffset);

    // Without a free-count field, the stored count alone is the size.
    if (freeCountOffset < 0) return count;

    // For example, count 10 with freeCount 3 gives a size of 7.
    int freeCount = (int) snapshot.readField(objectId, freeCountOffset);
    return count - freeCount;
  }

  @Override
  @NotNull
  public final ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int objectId) {
    ArrayCursor iterator;
    if (freeCountOffset < 0) {
      iterator = this.linkedEntries(snapshot, objectId);
    } else {
      iterator = this.bucketEntries(snapshot, objectId);
    }
    return iterator;
  }

  @NotNull
  private ArrayCursor linkedEntries(@NotNull final HeapSnapshot snapshot, final int objectId) {
    if (slotsOffset < 0 || lastIndexOffset < 0) return EMPTY_ITERATOR;

    // Fields are read at 1 + offset, the same shift used for slot indexes below.
    int slotsBase = snapshot.getRef(objectId, 1 + slotsOffset);

    if (slotsBase == 0) return EMPTY_ITERATOR;

    int length = snapshot.getArrayLength(slotsBase, 0);

    final int lastIndex = (int) snapshot.readField(objectId, lastIndexOffset);
    // A last index of 0 means no slot was ever used; a slot array shorter than it would be read
    // past its end.
    if (lastIndex == 0 || length < lastIndex) return EMPTY_ITERATOR;

    // The first slot serves as a sample for resolving the entry class, so a null there yields an
    // empty cursor.
    int sampleSlot = snapshot.getRef(slotsBase, 1);

    if (sampleSlot == 0) return EMPTY_ITERATOR;

    if (!layoutResolved) {
      ClassInfo classInfo = snapshot.getClassInfoOf(sampleSlot);
      valueOffset = classInfo.indexOfField("value");
      hashCodeOffset = classInfo.indexOfMethod("hashCode");
      layoutResolved = true;
    }

    if (valueOffset < 0 || hashCodeOffset < 0) return EMPTY_ITERATOR;

    return new ArrayCursor() {
      // The index is decremented before each read, so lastIndex 3 visits slots 2, 1 and 0, in that
      // order.
      int myIndex = lastIndex;
      int entry;

      @Override
      public boolean moveNext() {
        while (true) {
          myIndex--;
          if (myIndex < 0) break;

          int ref = snapshot.getRef(slotsBase, 1 + myIndex);

          if (ref == 0) continue;

          int hash = (int)snapshot.readField(ref, hashCodeOffset);

          // A negative stored hash marks a slot that holds no element, so it is passed over.
          if (hash < 0) continue;

          entry = ref;
          return true;
        }
        return false;
      }

      @Override
      public int current() {
        return snapshot.getRef(entry, 1 + valueOffset);
      }
    };
  }

  @NotNull
  private ArrayCursor bucketEntries(@NotNull HeapSnapshot snapshot, int objectId) {
    if (slotsOffset < 0) return EMPTY_ITERATOR;

    final int slotsBase = snapshot.getRef(objectId, 1 + slotsOffset);

    if (slotsBase == 0) return EMPTY_ITERATOR;

    int count = (int) snapshot.readField(objectId, countOffset);

    int length = snapshot.getArrayLength(slotsBase, 0);
    // we can have >= count slots
    if (length == 0 || length < count) return EMPTY_ITERATOR;

    final int sampleBucket = snapshot.getRef(slotsBase, 1);
    if (sampleBucket == 0) return EMPTY_ITERATOR;

    if (!layoutResolved) {
      ClassInfo classInfo = snapshot.getClassInfoOf(sampleBucket);
      valueFieldOffset = classInfo.indexOfField("Value");
      nextFieldOffset = classInfo.indexOfMethod("Next");
      layoutResolved = true;
    }

    if (valueFieldOffset < 0 || nextFieldOffset < 0) return EMPTY_ITERATOR;

    return new ArrayCursor() {
      long bucketIndex = 0;
      int entry;

      @Override
      public boolean moveNext() {
        // Only the first count buckets are read, from index 0 upward; the earlier length check
        // keeps them inside the array.
        while (bucketIndex < count) {
          int ref = snapshot.getRef(slotsBase, 1 + (int) bucketIndex);
          bucketIndex++;
          // Null buckets and buckets whose next link is below -1 are skipped.
          if (ref == 0 || (int)snapshot.readField(ref, nextFieldOffset) < -1) continue;

          entry = ref;
          return true;
        }
        return false;
      }

      @Override
      public int current() {
        // Valid only after `moveNext` returned true; reads the value reference of that entry.
        return snapshot.getRef(entry, 1 + valueFieldOffset);
      }
    };
  }
}
