/*
 * Walks the entries of a hash map object whose bucket array lives in a separate tables object.
 * Offsets are resolved lazily and cached in fields: the tables field in the constructor, the
 * buckets field from the first tables object, the key, next and value fields from the first node,
 * and an optional wrapper field from the first bucket entry. Since each cache is filled once per
 * instance, every map handed to one instance is read with the first map's layout. entries scans
 * bucket slots in order and follows each chain through its next field, and referrers drains that
 * cursor to collect each chain's length.
 */
package com.alvero.g.d.collections;

import app.hash.IntList;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class ConcurrentMapRefs extends ReferrerLookup {
    private final int tablesOffset;
    private int bucketsOffset = -1;

    /* Entry fields, resolved lazily from the first entry */
    private int keyOffset = -1;
    private int nextOffset = -1;
    private int valueOffset = -1;
    private int nodeOffset = -1;

    /**
     * Each flag makes its lookup run at most once, even when the lookup found no field.
     */
    private boolean tablesResolved;
    private boolean entryLayoutResolved;
    private boolean nodeLayoutResolved;

    ConcurrentMapRefs(@NotNull ClassMetadata type) {
        tablesOffset = type.indexOfAnyInstanceField("m_tables", "_tables");
    }

    private void resolveEntryLayout(@NotNull Heap snapshot, int root) {
        if (root == 0) return;
        if (entryLayoutResolved) return;
        // The flag is set before the lookups, so a class lacking these fields is not searched
        // again.
        entryLayoutResolved = true;

        ClassMetadata type = snapshot.classOf(root);
        keyOffset = type.indexOfAnyInstanceField("m_key", "_key");
        nextOffset = type.indexOfAnyInstanceField("m_next", "_next");
        valueOffset = type.indexOfAnyInstanceField("m_value", "_value");
    }

    /**
     * Unwraps a bucket entry that keeps its node in a {@code _node} field, if present.
     */
    private int nodeOf(@NotNull Heap snapshot, int entry) {
        // Without a _node field the bucket entry is itself the node. Otherwise the wrapped node is
        // returned, and it may be 0.
        if (entry == 0) return 0;

        if (!nodeLayoutResolved) {
            nodeLayoutResolved = true;
            ClassMetadata type = snapshot.classOf(entry);
            nodeOffset = type.indexOfInstanceField("_node");
        }

        if (nodeOffset == -1) return entry;
        int node = snapshot.readReference(entry, nodeOffset + 1);
        return node;
    }

    private boolean resolveTables(@NotNull Heap snapshot, int root) {
        // Once resolved, this returns true without looking at this root's tables; entries re-reads
        // and null-checks the tables field itself.
        if (tablesResolved) return true;

        int tables = snapshot.readReference(root, tablesOffset + 1);
        if (tables == 0) return false;

        ClassMetadata type = snapshot.classOf(tables);
        bucketsOffset = type.indexOfAnyInstanceField("m_buckets", "_buckets");

        tablesResolved = true;
        return true;
    }

    @Override
    public int count(@NotNull Heap snapshot, int root) {
        // Counting is delegated to the snapshot's dispatcher, passing this instance.
        return snapshot.dispatcher().dispatch(snapshot, this, root);
    }

    private static int lengthOf(@NotNull Heap snapshot, int index) {
        long length = snapshot.sizeOf(index);
        // Sizes beyond the int range become 0, which entries treats as having no buckets.
        return length > Integer.MAX_VALUE ? 0 : (int) length;
    }

    @Override
    @NotNull
    public EntryCursor referents(@NotNull Heap snapshot, int index) {
        return entries(snapshot, index, null);
    }

    @NotNull
    private EntryCursor entries(@NotNull final Heap snapshot, final int object,
                                @Nullable2 final IntList entryDistances) {
        if (!resolveTables(snapshot, object)) return EMPTY_ENTRY;
        int tables = snapshot.readReference(object, tablesOffset + 1);
        if (tables == 0) return EMPTY_ENTRY;

        int buckets = snapshot.readReference(tables, bucketsOffset + 1);
        if (buckets == 0) return EMPTY_ENTRY;

        int length = lengthOf(snapshot, buckets);
        if (length == 0) return EMPTY_ENTRY;

        return new EntryIterator() {
            int slot = -1;
            int node;
            int step;

            int findNextNode() {
                // The pre-increment moves slot from -1 to 0 on the first scan, and slot ends equal
                // to length once all buckets are exhausted.
                while (++slot < length) {
                    int entry = snapshot.readReference(buckets, 1 + slot);
                    if (entry == 0) continue;
                    entry = nodeOf(snapshot, entry);
                    if (entry != 0) return entry;
                }
                return 0;
            }

            @Override
            public boolean fetchNext() {
                // slot is -1 only before the first scan, so this branch runs on the first call
                // alone and also resolves the entry layout from the first node found.
                if (slot == -1) {
                    int node = findNextNode();
                    resolveEntryLayout(snapshot, node);
                    // If any of the key, next or value fields is missing, node stays 0 and the
                    // cursor reports nothing.
                    if (keyOffset >= 0 && nextOffset >= 0 && valueOffset >= 0) {
                        this.node = node;
                    }
                    step++;
                    return this.node != 0;
                } else {
                    if (node == 0) return false;
                    node = snapshot.readReference(node, nextOffset + 1);
                    if (node == 0) {
                        // step counts the nodes of the current chain. A chain A, B, C gives steps
                        // 1, 2 and 3, and then the empty next link records 3 and restarts at 1 on
                        // the next bucket's node. The last chain is recorded too, before
                        // findNextNode returns 0.
                        if (entryDistances != null) entryDistances.add(step);
                        step = 0;
                        node = findNextNode();
                    }
                    step++;
                    return node != 0;
                }
            }

            @Override
            public int index() {
                // The entry's own object index is reported as the index.
                return node;
            }

            @Override
            public int key() {
                return snapshot.readReference(node, keyOffset + 1);
            }

            @Override
            public int value() {
                return snapshot.readReference(node, valueOffset + 1);
            }
        };
    }

    @Override
    @Nullable2
    public IntList referrers(@NotNull Heap snapshot, int index) {
        // This list receives the chain lengths recorded by entries, one per bucket chain walked.
        IntList referrers = new IntList();
        EntryCursor iterator = entries(snapshot, index, referrers);
        while (iterator.advance()) {
            // walking all entries records the chain lengths
        }
        return referrers;
    }

    @Override
    @NotNull
    public IntCursor iterate(@NotNull Heap snapshot, int index) {
        return referents(snapshot, index);
    }
}
