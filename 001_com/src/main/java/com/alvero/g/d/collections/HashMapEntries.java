/*
 * Walks a hash-map object inside a heap snapshot using field indices found by name. The
 * constructor resolves the buckets array and the count field from the map's class. entries()
 * resolves the entry class's val, key and hash_coll fields from the first entry it meets and
 * caches them for later calls. Its cursor reads bucket slots from the last to the first and yields
 * the entry each non-null slot references. referrers() runs an entry walk and gathers the low 31
 * bits of each entry's hash_coll value.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import app.hash.FrameStack;
import app.hash.IntList;

class HashMapEntries extends ReferrerLookup {
  /**
   * Set once, on the first entries() call that finds an entry; every later map handled by this
   * instance is read with the same entry offsets.
   */
  private int valueOffset;
  private int keyOffset;
  private final int bucketsOffset;
  private final int countOffset;

  private boolean initialized;
  private int hashCollOffset;

  HashMapEntries(@NotNull ClassMetadata layout) {
    bucketsOffset = layout.indexOfAnyInstanceField("buckets", "_buckets");
    countOffset = layout.indexOfAnyPrimitiveField("count", "_count");
  }

  @Override
  public int count(@NotNull Heap heap, int map) {
    // A negative offset means the class has neither count nor _count, which is reported as -1;
    // otherwise the stored long is truncated to int.
    return countOffset < 0 ? -1 : (int)heap.getLong(map, countOffset);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public final @NotNull EntryCursor entries(@NotNull final Heap heap, int map) {
    EntryCursor e;

    // get first entry
    if (bucketsOffset < 0) {
      return EMPTY_ENTRY;
    }
    final int buckets = heap.getRef(map, 1 + bucketsOffset);
    if (buckets == 0) {
      return EMPTY_ENTRY;
    }

    int bLen = heap.getArrayLength(buckets, 0);
    if (bLen == 0) {
      return EMPTY_ENTRY;
    }
    // the entry in the first non-empty bucket supplies the entry class layout
    int firstEntry = 0;
    // Stops at the first non-zero slot; a bucket array whose slots are all zero gives EMPTY_ENTRY
    // below.
    for (int i = 0; i < bLen && firstEntry == 0; i++) {
      firstEntry = heap.getRef(buckets, 1 + i);
    }
    if (firstEntry == 0) {
      return EMPTY_ENTRY;
    }

    // init offsets
    if (!initialized) {
      final ClassMetadata metadata = heap.getObjectOrClass(firstEntry);
      valueOffset = metadata.indexOfInstanceField("val");
      keyOffset = metadata.indexOfInstanceField("key");
      hashCollOffset = metadata.indexOfPrimitiveField("hash_coll");
      initialized = true;
    }

    if (valueOffset < 0 || keyOffset < 0) {
      return EMPTY_ENTRY;
    }
    final int bucketCount = bLen;
    e = new EntryIterator() {
      int entry, key, myValue;
      // Starts at bLen so that the first moveNext call decrements to the last slot, bLen - 1.
      int bucket = bucketCount;
      @Override
      public boolean moveNext() {
        while (--bucket >= 0) {
          int headRef = heap.getRef(buckets, 1 + bucket);
          if (headRef != 0) {
            int keyValue = heap.getRef(headRef, 1 + keyOffset);
            // A slot whose key is null, or whose key field references the bucket array itself, is
            // skipped rather than yielded.
            if (keyValue == 0 || keyValue == buckets) {
              continue;
            }
            entry = headRef;
            key = keyValue;
            myValue = heap.getRef(headRef, 1 + valueOffset);
            return true;
          }
        }
        return false;
      }

      @Override
      public int index() {
        return entry;
      }

      @Override
      public int key() {
        return key;
      }

      @Override
      public int value() {
        return myValue;
      }
    };

    if (e != null) {
      return e;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  public @Nullable IntList referrers(@NotNull Heap heap, int hashMap) {
    // hashCollOffset is only assigned by entries(); -1 means the entry class has no hash_coll
    // field, and the result is then null rather than an empty list.
    if (hashCollOffset == -1) {
      return null;
    }
    EntryProvider provider = Preconditions2.requireInstance(heap.getObjectOrClass(hashMap).getLayout(), EntryProvider.class);
    FrameStack set = new FrameStack();
    EntryCursor entry = provider.entries(heap, hashMap);
    while (entry.advance()) {
      // Masking with Integer.MAX_VALUE keeps the low 31 bits, so a stored 0x180000005 is counted
      // as 5.
      long buckets = heap.getLong(entry.index(), hashCollOffset);
      set.increment((int)(buckets & Integer.MAX_VALUE), 1);
    }
    IntList result = new IntList(set.size());
    set.forEachWhile(referrer -> {
      result.add(referrer);
      return true;
    });
    return result;
  }

  @Override
  public @NotNull IntCursor cursor(@NotNull Heap heap, int map) {
    IntCursor e;
    // Delegates to entries(), so each int this cursor yields is an entry reference, not a key.
    e = entries(heap, map);
    if (e != null) {
      return e;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
