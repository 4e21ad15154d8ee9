/*
 * Reads hash tables stored as an array of bucket entries. The field "buckets" or "_buckets" holds
 * the array, and "count" or "_count" gives the size. entries picks a sample entry to learn the
 * key, value and hash offsets, caches them for this instance, and walks the buckets from last to
 * first. collisions reuses the class's EntryAccess layout to gather distinct hash values, and
 * iterator is simply the entry cursor.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HashBucketReferences extends ReferenceListBase {

  private final int bucketsIndex;
  private final int countIndex;

  private int valueOffset;
  private int keyOffset;
  private int hashCollOffset;

  private boolean initialized;

  HashBucketReferences(@NotNull ClassInfo clazz) {
    bucketsIndex = clazz.indexOfAnyField("buckets", "_buckets");
    countIndex = clazz.indexOfAnyMethod("count", "_count");
  }

  @Override
  public int size(@NotNull final HeapSnapshot snapshot, int root) {
    // -1 means the class has no count member.
    return countIndex < 0 ? -1 : (int) snapshot.readField(root, countIndex);
  }

  @Override
  @NotNull
  public final EntryCursor entries(@NotNull final HeapSnapshot snapshot, int root) {
    if (bucketsIndex < 0) {
      return EMPTY_ENTRY_CURSOR;
    }
    // Reference slots start at 1, so field index f is read from slot 1 + f.
    final int bucketArray = snapshot.getRef(root, 1 + bucketsIndex);
    if (bucketArray == 0) {
      return EMPTY_ENTRY_CURSOR;
    }
    final int bucketCount = snapshot.getArrayLength(bucketArray, 0);
    if (bucketCount == 0) {
      return EMPTY_ENTRY_CURSOR;
    }

    // Slot 1 is the first bucket. The first non-null bucket serves as the sample entry whose class
    // gives the entry layout. When every bucket is null, no entries are reported.
    int entryClass = 0;
    for (int i = 0; i < bucketCount && entryClass == 0; i++) {
      entryClass = snapshot.getRef(bucketArray, 1 + i);
    }
    if (entryClass == 0) {
      return EMPTY_ENTRY_CURSOR;
    }
    // The offsets come from the first sample entry this instance sees and are reused for every
    // later root, which assumes all entries share one layout.
    if (!initialized) {
      ClassInfo entryClassInfo = snapshot.getClassInfoOf(entryClass);
      valueOffset = entryClassInfo.indexOfField("val");
      keyOffset = entryClassInfo.indexOfField("key");
      hashCollOffset = entryClassInfo.indexOfMethod("hash_coll");
      initialized = true;
    }
    if (valueOffset < 0 || keyOffset < 0) {
      return EMPTY_ENTRY_CURSOR;
    }
    return new VisitTrackingCursor() {
      // The index starts past the end and advance decrements it first, so buckets are visited from
      // the last one down to index 0.
      int myIndex = bucketCount;
      int keyRef;
      int myValue;
      int entryRef;

      @Override
      public boolean advance() {
        while (true) {
          myIndex--;
          if (myIndex < 0) return false;
          int bucket = snapshot.getRef(bucketArray, 1 + myIndex);
          if (bucket == 0) continue;
          int key = snapshot.getRef(bucket, 1 + keyOffset);
          // Buckets whose key is 0, or points back at the bucket array, are skipped.
          if (key == 0 || key == bucketArray) continue;
          entryRef = bucket;
          keyRef = key;
          myValue = snapshot.getRef(bucket, 1 + valueOffset);
          return true;
        }
      }

      @Override
      public int current() {
        return entryRef;
      }

      @Override
      public int getKey() {
        return keyRef;
      }

      @Override
      public int getValue() {
        return myValue;
      }
    };
  }

  @Nullable
  @Override
  public IntBuffer collisions(@NotNull final HeapSnapshot snapshot, int root) {
    if (hashCollOffset == -1) return null;
    final ClassInfo ci = snapshot.getClassInfoOf(root);
    EntryAccess ea = (EntryAccess) ci.getLayout();
    if (ea == null) Checks.unexpected();
    IntIntMap hashCodes = new IntIntMap();
    EntryCursor ec = ea.entries(snapshot, root);
    while (ec.moveNext()) {
      // Values are masked to their low 31 bits and deduplicated as map keys, so 0xFFFFFFFF and
      // 0x7FFFFFFF count once.
      int hashCode = (int) (snapshot.readField(ec.current(), hashCollOffset) & 0x7fffffffL);
      hashCodes.put(hashCode, 1);
    }
    final IntBuffer buffer = new IntBuffer(hashCodes.size());
    hashCodes.forEachKey(entry -> {
      buffer.add(entry);
      return true;
    });
    return buffer;
  }

  @NotNull
  @Override
  public ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, int root) {
    ArrayCursor entries = entries(snapshot, root);
    return entries;
  }

}
