/*
 * Reads hash tables made of a buckets array and an entries array: it counts live entries,
 * enumerates entries as key/value pairs and measures bucket chain lengths. Table-level offsets are
 * resolved from the table's class in the constructor. Entry-level offsets are resolved lazily by
 * initialize from the first entry's class and shared by enumeration and referrers. Enumeration
 * uses one of two inner cursors, chosen by the hashCode field's type kind; both read the outer
 * class's cached offsets.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import app.hash.IntList;

/**
 * Enumerates hash tables made of a buckets array and an entries array.
 */
public class HashTableReader extends ReferrerLookup {

    private final int bucketsOffset;
    private final int countOffset;
    private final int entriesOffset;
    private final int freeCountOffset;
    private int valueOffset;
    private int keyOffset;
    private int hashCodeOffset;
    private int nextOffset;
    /**
     * Filled by initialize; true selects ChainEnumerator and false selects BucketEnumerator.
     */
    private boolean hashCodeIsInt;
    private boolean initialized;

    HashTableReader(@NotNull ClassMetadata metadata) {
        super();
        bucketsOffset = metadata.indexOfAnyInstanceField("buckets", "_buckets");
        countOffset = metadata.indexOfAnyPrimitiveField("count", "_count");
        entriesOffset = metadata.indexOfAnyInstanceField("entries", "_entries");
        freeCountOffset = metadata.indexOfAnyPrimitiveField("freeCount", "_freeCount");
    }

    private void initialize(@NotNull Heap heap, int record) {
        if (initialized)
            return;

        // The flag is set before the lookups, so the lookups run once per reader even when some
        // entry fields turn out to be missing.
        Preconditions.requireNonZero(record);
        initialized = true;

        ClassMetadata metadata = heap.getClassMetadata(record);
        this.hashCodeOffset = metadata.indexOfPrimitiveField("hashCode");

        if (hashCodeOffset >= 0) {
            char hashCodeType = metadata.getPrimitiveFieldType(hashCodeOffset);
            // Only the type-kind code 14 selects the chain scan; every other kind uses the
            // hashCode scan.
            hashCodeIsInt = heap.getTypeTable().typeOf(hashCodeType).kind == 14;
        }

        this.keyOffset = metadata.indexOfInstanceField("key");
        this.nextOffset = metadata.indexOfPrimitiveField("next");
        this.valueOffset = metadata.indexOfInstanceField("value");
    }

    @Override
    public int count(@NotNull Heap heap, int instance) {
        if (countOffset < 0 || freeCountOffset < 0)
            return NONE;

        long count = heap.readPrimitive(instance, countOffset);
        long deletedCount = heap.readPrimitive(instance, freeCountOffset);
        // The subtraction is done in long and then cast; for example, count 12 and freeCount 4
        // give 8.
        return (int) (count - deletedCount);
    }

    /**
     * Array lengths above Integer.MAX_VALUE become 0, which callers treat as an empty array.
     */
    private static int clampToInt(@NotNull Heap heap, int instance) {
        long length = heap.getArrayLength(instance);
        return length > Integer.MAX_VALUE ? 0 : (int) length;
    }

    @Override
    public @NotNull EntryCursor enumerateEntries(@NotNull final Heap heap, final int instance) {
        if (countOffset < 0 || entriesOffset < 0)
            return EMPTY_ENTRY;

        int count = (int) heap.readPrimitive(instance, countOffset);
        int entriesArray = heap.readReference(instance, 1 + entriesOffset);

        if (entriesArray == 0 || count == 0)
            return EMPTY_ENTRY;

        // The scan is bounded by the smaller of count and array length; for example, count 10 and
        // length 8 scan 8 slots.
        int entries = Math.min(count, clampToInt(heap, entriesArray));
        if (entries == 0)
            return EMPTY_ENTRY;

        int first = heap.readReference(entriesArray, 1);
        if (first == 0)
            return EMPTY_ENTRY;

        initialize(heap, first);

        if (hashCodeOffset < 0 || keyOffset < 0 || valueOffset < 0)
            return EMPTY_ENTRY;

        return hashCodeIsInt
                ? new ChainEnumerator(heap, entries, entriesArray)
                : new BucketEnumerator(heap, entries, entriesArray);
    }

    @Override
    public @Nullable IntList referrers(@NotNull Heap heap, int instance) {

        if (entriesOffset < 0 || bucketsOffset < 0)
            return null;

        int array = heap.readReference(instance, 1 + entriesOffset);
        int buckets = heap.readReference(instance, 1 + bucketsOffset);

        if (array == 0 || buckets == 0)
            return null;

        long outer = heap.getArrayLength(buckets);
        int limit = clampToInt(heap, array);

        if (outer == 0 || limit == 0)
            return null;

        int first = heap.readReference(array, 1);
        if (first == 0)
            return null;

        initialize(heap, first);
        if (nextOffset < 0)
            return null;

        final IntList bucketHeads = new IntList();

        // Each element offset that the heap reports inside [0, limit) is collected; offsets
        // outside the entries array are dropped.
        heap.forEachArrayElement(buckets, (offset, bucket) -> {
            if (offset < 0 || offset >= limit)
                return;

            bucketHeads.add((int) offset);
        }, 0, outer);

        if (bucketHeads.isEmpty()) {
            return null;
        }

        // each collected bucket head is replaced with the length of its chain
        bucketHeads.transformValues((v) -> countChain(heap, v, limit, array, nextOffset));

        return bucketHeads;
    }

    /**
     * Follows the next field from head through the entries array, counting entries until the index
     * leaves [0, limit) or a null entry is met. For example, head 2 with next 5, then 5 with next
     * -1, gives depth 2.
     */
    private static int countChain(@NotNull Heap heap, int head, int limit, int array, int next) {
        int depth = 0;

        for (int e = head; e >= 0 && e < limit; e = (int) heap.readPrimitive(
            heap.readReference(array, 1 + e),
            next)) {
            int p = heap.readReference(array, 1 + e);
            if (p == 0)
                break;

            depth++;
        }
        return depth;
    }

    @Override
    @NotNull
    public IntCursor enumerate(@NotNull Heap heap, int instance) {
        // The entry cursor is returned as a plain IntCursor, whose index() yields the entry
        // reference itself.
        return enumerateEntries(heap, instance);
    }

    /**
     * Holds the current entry reference; key and value are read through the outer reader's cached
     * offsets, so initialize must have run first.
     */
    private abstract class EntryEnumeratorBase extends EntryIterator {

        @NotNull
        final Heap storage;
        int currentEntry;

        public EntryEnumeratorBase(@NotNull Heap storage) {
            this.storage = storage;
        }

        @Override
        public int index() {
            return currentEntry;
        }

        @Override
        public int key() {
            return storage.readReference(currentEntry, 1 + keyOffset);
        }

        @Override
        public int value() {
            return storage.readReference(currentEntry, 1 + valueOffset);
        }
    }

    private class ChainEnumerator extends EntryEnumeratorBase {

        private final int limit;
        private final int entries;
        private int position;

        public ChainEnumerator(@NotNull Heap storage, int limit, int entries) {
            super(storage);
            this.limit = limit;
            this.entries = entries;
            this.position = 0;
        }

        @Override
        protected boolean findNext() {
            // Ascending scan that keeps entries whose next field is -1 or higher.
            while (position < limit) {
                int sample = storage.readReference(entries, 1 + position);
                position++;
                if (sample != 0 && (int) storage.readPrimitive(sample, nextOffset) >= -1) {
                    this.currentEntry = sample;
                    return true;
                }
            }
            return false;
        }
    }

    private class BucketEnumerator extends EntryEnumeratorBase {

        private final int limit;
        private final int entries;
        private int position;

        public BucketEnumerator(@NotNull Heap storage, int limit, int entries) {
            super(storage);
            this.position = 0;
            this.limit = limit;
            this.entries = entries;
        }

        @Override
        protected boolean findNext() {
            while (position < limit) {
                int sample = storage.readReference(entries, 1 + position);
                position++;
                // Ascending scan that keeps entries whose hashCode is not negative.
                if (sample != 0 && (int) storage.readPrimitive(sample, hashCodeOffset) >= 0) {
                    this.currentEntry = sample;
                    return true;
                }
            }
            return false;
        }
    }
}
