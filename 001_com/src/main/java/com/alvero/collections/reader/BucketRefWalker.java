package com.alvero.collections.reader;

import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntList;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/** Works with instances of System.Collections.Hashtable. */
class BucketRefWalker extends BucketWalker
{
  /** "buckets" field on the HashTable object. */
  private final int bucketsOffset;
  /**
   * Index of the int field named "count" of the HashTable.
   */
  private final int countOffset;
  /** "hash_coll" field of a bucket entry. */
  private int hashCollOffset;
  private int keyOffset;
  private int valueOffset;
  /**
   * Resolution happens once from the first bucket's entry class, which every later table is
   * assumed to share.
   */
  private boolean resolved;

  BucketRefWalker(@NotNull ClassModel layout)
  {
    bucketsOffset = layout.indexOfInstanceFieldAny("buckets", "_buckets");
    countOffset = layout.indexOfMethodAny("count", "_count");
  }

  /**
   * Gets the number of elements stored in the Hashtable.
   *
   * @param       heap  heap graph
   * @param collectionIndex Hashtable instance index
   * @return amount of elements in collection, or -1 if the count field is missing
   */
  @Override
  public int scan(@NotNull HeapMemory heap, int collectionIndex)
  {
    if (countOffset < 0)
      return -1;
    return (int) heap.getLong(collectionIndex, countOffset);
  }

  @NotNull
  @Override
  public final EntryCursor bucketCursor(@NotNull HeapMemory heap, int hashTableObjectIndex)
  {
    if (bucketsOffset < 0) return emptyEntryCursor;
    int bucketsArrayIdx = heap.getRef(hashTableObjectIndex, 1 + bucketsOffset);
    if (bucketsArrayIdx == 0) {
      return emptyEntryCursor;
    }
    final int buckets = bucketsArrayIdx;
    // Word 0 is the array length; the cursor walks it from the top index down.
    final int cycleBoundary = heap.getInt(buckets, 0);
    if (cycleBoundary == 0) return emptyEntryCursor;
    // the first non-empty element is read to resolve the fields of its class
    int entryObjectIndex = 0;
    for (int i = 0; i < cycleBoundary && entryObjectIndex == 0; i++)
      entryObjectIndex = heap.getRef(buckets, 1 + i);
    if (entryObjectIndex == 0) {
      return emptyEntryCursor;
    }
    if (!resolved) {
      final ClassModel elementLayout = heap.getClassOf(entryObjectIndex);
      valueOffset = elementLayout.indexOfInstanceField("val");
      keyOffset = elementLayout.indexOfInstanceField("key");
      hashCollOffset = elementLayout.indexOfMethod("hash_coll");
      resolved = true;
    }

    // hash_coll may be missing; only hashCodes depends on it.
    if (valueOffset < 0 || keyOffset < 0) {
      return emptyEntryCursor;
    }
    return new CycleGuardedEntryCursor() {

      int pc = cycleBoundary;
      int current, key, value;

      @Override
      public int current() {
        return current;
      }

      @Override
      public int key() {
        return key;
      }

      @Override
      public int value() {
        return value;
      }

      @Override
      public boolean advanceEntry() {
        while (true) {
          --pc;
          if (pc < 0)
            return false;
          int ref = heap.getRef(buckets, 1 + pc);
          if (ref == 0)
            continue;
          int keyRef = heap.getRef(ref, 1 + keyOffset);
          // skip empty keys and keys that point back to the buckets array
          if (keyRef == 0 || keyRef == buckets)
            continue;
          current = ref;
          key = keyRef;
          value = heap.getRef(ref, 1 + valueOffset);
          return true;
        }
      }
    };
  }

  @NotNull
  @Override
  public ElementCursor cursor(@NotNull HeapMemory heap, int hashtableObjectIndex)
  {
    return bucketCursor(heap, hashtableObjectIndex);
  }

  @Nullable
  @Override
  public IntList hashCodes(@NotNull HeapMemory heap, int hashtableObjectIndex)
  {
    // Stays 0 until bucketCursor has resolved the fields, so this check alone does not prove
    // resolution happened.
    if (hashCollOffset == -1)
      return null;
    ReferenceFinder walker = Checks.cast(heap.getClassOf(hashtableObjectIndex).getLayout(),
        ReferenceFinder.class);
    AbstractTranslatableIdMap uniqueHashCodes = new AbstractTranslatableIdMap();
    final EntryCursor referrers = walker.bucketCursor(heap, hashtableObjectIndex);
    while (referrers.advance()) {
      final int ref = referrers.current();
      // The sign bit is masked off, so e.g. -5 (0xFFFFFFFB) becomes 0x7FFFFFFB.
      final int hashCode = ((int)heap.getLong(ref, hashCollOffset)) & 0x7FFFFFFF;
      // Keyed by hash code, so duplicates collapse into one entry.
      uniqueHashCodes.add(hashCode, 1);
    }
    final IntList dst = new IntList(uniqueHashCodes.size());
    uniqueHashCodes.forEachKey(code -> {
      dst.add(code);
      return true;
    });
    return dst;
  }
}
