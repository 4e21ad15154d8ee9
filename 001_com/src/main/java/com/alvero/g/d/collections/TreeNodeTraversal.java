/*
 * Walks in order, without recursion, the binary tree held in the root field, keeping node
 * references on an explicit stack. The node count comes from the primitive count field. The left,
 * right and item offsets are looked up on the class of the first root seen and reused for later
 * trees read by this adapter. The cursor returns each node's item reference.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

import java.util.Stack;

/**
 * Traverses in order a binary tree whose nodes hold left, right and item fields.
 */
class TreeNodeTraversal extends CollectionAdapter {
  private final int rootOffset;
  private final int countOffset;
  private int leftOffset = NONE;
  private int rightOffset = NONE;
  private int itemOffset = NONE;
  private boolean resolved;

  TreeNodeTraversal(@NotNull ClassMetadata metadata) {
    rootOffset = metadata.indexOfInstanceField("root");
    countOffset = metadata.indexOfPrimitiveField("count");
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    return countOffset < 0 ? NONE : (int)heap.getPrimitive(p, countOffset);
  }

  boolean resolveFields(@NotNull Heap heap, int objectId) {
    if (!resolved) {
      final ClassMetadata metadata = heap.getClassOf(objectId);
      // Each field may use any of three spellings, and the first one found is used.
      leftOffset = metadata.indexOfAnyInstanceField("left", "Left", "<Left>k__BackingField");
      rightOffset = metadata.indexOfAnyInstanceField("right", "Right", "<Right>k__BackingField");
      itemOffset = metadata.indexOfAnyInstanceField("item", "Item", "<Item>k__BackingField");
      resolved = true;
    }
    return leftOffset >= 0 && rightOffset >= 0 && itemOffset >= 0;
  }

  @Override
  @NotNull
  public final IntCursor iterate(@NotNull final Heap heap, int p) {
    if (ObjectLayout.shouldSkip(heap, p)) {
      return EMPTY_CURSOR;
    }

    // A missing root field or an empty tree gives the empty cursor; EMPTY_ENTRY serves because it
    // is also an IntCursor.
    if (rootOffset < 0) {
      return EMPTY_ENTRY;
    }

    final int root = heap.getReference(p, 1 + rootOffset);
    if (root == 0) {
      return EMPTY_ENTRY;
    }

    if (!resolveFields(heap, root)) {
      return EMPTY_ENTRY;
    }

    final Stack<Integer> stack = new Stack<Integer>();
    return new IntCursor() {
      int current;
      {
        pushLeft(root);
      }

      // Pushes the node and then each left child in turn, so the top of the stack is the leftmost
      // node not yet returned.
      void pushLeft(int item) {
        while (item != 0) {
          final int left = heap.getReference(item, 1 + leftOffset);
          stack.push(item);
          item = left;
        }
      }

      @Override
      public boolean advance() {
        // Example: root B with left child A and right child C starts the stack as B, A. advance
        // returns A, then B, which pushes C, then C, then false once the stack is empty.
        if (stack.size() == 0) {
          return false;
        }
        current = stack.pop();

        final int right = heap.getReference(current, 1 + rightOffset);
        pushLeft(right);
        return true;
      }

      @Override
      public int index() {
        return heap.getReference(current, 1 + itemOffset);
      }
    };
  }
}
