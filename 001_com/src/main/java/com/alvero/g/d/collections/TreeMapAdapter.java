package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Red-black tree map, walked in key order; the adapter beside {@link TreeMapAccess} of the other
 * heap model.
 */
class TreeMapAdapter extends EntryProvider {
  private final int rootOffset;
  private final int sizeOffset;
  /**
   * The node offsets stay -1 until load runs. They are read from the node class, not from the map
   * class.
   */
  private int parentOffset = -1;
  private int leftOffset = -1;
  private int rightOffset = -1;
  private int keyOffset = -1;
  private int valueOffset = -1;
  private boolean loaded;

  TreeMapAdapter(@NotNull ClassMetadata metadata) {
    rootOffset = metadata.indexOfInstanceField("root");
    sizeOffset = metadata.indexOfPrimitiveField("size");
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    return sizeOffset < 0 ? NONE : (int) heap.readLong(p, sizeOffset);
  }

  /**
   * Runs once: prefers TreeMap$Entry and falls back to TreeMap$Node; with neither, the offsets
   * stay -1 and the map gives no entries.
   */
  private void load(@NotNull Heap heap) {
    // The flag is set before the lookup, so a heap lacking both node classes is searched only
    // once. The first heap seen decides the offsets for this adapter.
    if (loaded) return;
    loaded = true;
    final int entryClassId = heap.classIdByName("java.util.TreeMap$Entry");
    // classIdByName gives 0 for a class that is not in the heap.
    final int classId = entryClassId != 0 ? entryClassId : heap.classIdByName("java.util.TreeMap$Node");
    if (classId == 0) return;
    final ClassMetadata node = heap.classById(classId);
    parentOffset = node.indexOfInstanceField("parent");
    leftOffset = node.indexOfInstanceField("left");
    rightOffset = node.indexOfInstanceField("right");
    keyOffset = node.indexOfInstanceField("key");
    valueOffset = node.indexOfInstanceField("value");
  }

  /** Follows left links down to the smallest node of the subtree. */
  private int leftmost(@NotNull Heap heap, int node) {
    // Returns only at a node whose left link is 0.
    int current = node;
    while (true) {
      final int left = heap.getReference(current, 1 + leftOffset);
      if (left == 0) return current;
      current = left;
    }
  }

  @Override
  @NotNull
  public final EntryCursor entries(@NotNull final Heap heap, final int p) {
    load(heap);
    // Every node offset must be known, or the tree cannot be walked.
    if (rootOffset < 0 || parentOffset < 0 || leftOffset < 0 || rightOffset < 0 || keyOffset < 0 || valueOffset < 0) return EMPTY_ENTRY;
    final int root = heap.getReference(p, 1 + rootOffset);
    // A null root is an empty map.
    if (root == 0) return EMPTY_ENTRY;

    // in-order walk of the tree
    return new VisitTrackingCursor() {
      int current = -1;

      @Override
      public boolean advance() {
        if (current == -1) {
          // The first call starts at the smallest node.
          current = leftmost(heap, root);
        } else {
          final int right = heap.getReference(current, 1 + rightOffset);
          if (right != 0) {
            // With a right child, the successor is the leftmost node of the right subtree.
            current = leftmost(heap, right);
          } else {
            // Climbs while coming from a right child; the first ancestor reached from a left child
            // is the successor, and the root's parent 0 ends the walk.
            int parent = current;
            // For example, root 5 has children 3 and 8. From 3, the parent is 5 and 3 is not its
            // right child, so 5 comes next. From 8, the walk climbs past 5 to the root's parent 0,
            // which ends it.
            int child = parent;
            while (true) {
              parent = heap.getReference(parent, 1 + parentOffset);
              if (parent == 0 || child != heap.getReference(parent, 1 + rightOffset)) break;
              child = parent;
            }
            current = parent;
          }
        }
        // The 0 reached at the top of the climb ends the walk.
        return current > 0;
      }

      @Override
      public int getCurrent() {
        return current;
      }

      @Override
      public int getKey() {
        return heap.getReference(current, 1 + keyOffset);
      }

      @Override
      public int getValue() {
        return heap.getReference(current, 1 + valueOffset);
      }
    };
  }
}
