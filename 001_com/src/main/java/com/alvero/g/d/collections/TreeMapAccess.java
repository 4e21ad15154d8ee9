/*
 * Walks a tree map's nodes in key order using their parent, left and right links, yielding each
 * node with its key and value. Node field offsets come from java.util.TreeMap$Entry or, if that
 * class is absent, java.util.TreeMap$Node, looked up once on the first childOf call. The map's own
 * root field and size value are found in the constructor.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class TreeMapAccess extends FlaggedEntryAccess {
    private final int rootOffset;
    private final int sizeOffset;
    private int parentOffset = -1;
    private int leftOffset = -1;
    private int rightOffset = -1;
    private int keyOffset = -1;
    private int valueOffset = -1;
    private boolean loaded;

    TreeMapAccess(@NotNull final ClassInfo info) {
        rootOffset = info.indexOfField("root");
        sizeOffset = info.indexOfMethod("size");
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        return sizeOffset < 0 ? -1 : (int) snapshot.readField(id, sizeOffset);
    }

    private void load(@NotNull HeapSnapshot snapshot) {
        if (loaded) return;
        // The flag is set before the lookup, so offsets found from the first snapshot are reused
        // for every later one, and a failed lookup is not retried.
        loaded = true;
        final int entryClassId = snapshot.findClassId("java.util.TreeMap$Entry");
        final int nodeClassId = snapshot.findClassId("java.util.TreeMap$Node");
        final int classId = entryClassId != 0 ? entryClassId : nodeClassId;

        if (classId == 0) return;
        final ClassInfo info = snapshot.getClassInfo(classId);
        parentOffset = info.indexOfField("parent");
        leftOffset = info.indexOfField("left");
        rightOffset = info.indexOfField("right");
        keyOffset = info.indexOfField("key");
        valueOffset = info.indexOfField("value");
    }

    private int leftmost(@NotNull final HeapSnapshot snapshot, final int node) {
        int current = node;
        while (true) {
            final int left = snapshot.getRef(current, leftOffset + 1);
            if (left == 0) return current;
            current = left;
        }
    }

    @Override
    @NotNull
    public final EntryCursor childOf(@NotNull final HeapSnapshot snapshot, final int id) {
        load(snapshot);
        // Any missing field, including every node field when no node class was found, makes the
        // map read as empty.
        if (rootOffset < 0 || parentOffset < 0 || leftOffset < 0 || rightOffset < 0 || keyOffset < 0 || valueOffset < 0) return EMPTY_ENTRIES;
        final int rootRef = snapshot.getRef(id, rootOffset + 1);
        if (rootRef == 0) return EMPTY_ENTRIES;
        // in-order walk of the tree
        return new VisitTrackingCursor() {
            int current = -1;

            @Override
            public boolean advance() {
                if (current == -1) {
                    current = leftmost(snapshot, rootRef);
                } else {
                    // The successor is the leftmost node of the right subtree when one exists;
                    // otherwise it is the nearest ancestor reached from a left child.
                    final int right = snapshot.getRef(current, rightOffset + 1);
                    if (right != 0) {
                        int i = right;
                        while (true) {
                            final int left = snapshot.getRef(i, leftOffset + 1);
                            if (left == 0) break;
                            i = left;
                        }
                        current = i;
                    } else {
                        // climb while coming from a right child
                        int p = current;
                        int ch = p;
                        while (true) {
                            p = snapshot.getRef(p, parentOffset + 1);
                            // Example: root 20 with children 10 and 30 yields 10 as the leftmost
                            // node. Then 20, since 10 has no right child and is 20's left. Then
                            // 30, the leftmost of 20's right subtree. Last it climbs from 30
                            // through 20 to parent 0 and returns false.
                            if (p == 0 || ch != snapshot.getRef(p, rightOffset + 1)) break;
                            ch = p;
                        }

                        current = p;
                    }
                }
                return current > 0;
            }

            @Override
            public int getCurrent() {
                return current;
            }

            @Override
            public int getKey() {
                return snapshot.getRef(current, keyOffset + 1);
            }

            @Override
            public int getValue() {
                return snapshot.getRef(current, valueOffset + 1);
            }
        };
    }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
        return childOf(snapshot, id);
    }
}
