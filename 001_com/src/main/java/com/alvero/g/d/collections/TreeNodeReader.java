/*
 * Iterates a binary tree's items in order using an explicit stack, starting from the container's
 * root reference; the size comes from the count field. The node field offsets are looked up from
 * the first root met and cached on the reader. Every tree this reader later walks is therefore
 * read with that one node layout.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * Walks a binary tree in order, starting from its "root" field; nodes have left, right and item fields.
 */
class TreeNodeReader extends ArrayElements {

  private final int rootOffset;
  private final int countOffset;

  private int leftOffset = NO_INDEX;
  private int rightOffset = NO_INDEX;
  private int itemOffset = NO_INDEX;
  /**
   * Set once resolveLayout has looked up the node offsets. Later calls skip the lookup, even for a
   * node of another class.
   */
  private boolean layoutResolved;

  TreeNodeReader(@NotNull ClassInfo graphNode) {
    rootOffset = graphNode.indexOfField("root");
    countOffset = graphNode.indexOfMethod("count");
  }

  @Override
  public int size(@NotNull HeapSnapshot heap, int container) {
    if (countOffset < 0) return NO_INDEX;

    return (int) heap.readField(container, countOffset);
  }

  boolean resolveLayout(@NotNull HeapSnapshot heap, int anyNode) {
    if (!layoutResolved) {
      ClassInfo nodeInfo = heap.getClassInfoOf(anyNode);

      leftOffset = nodeInfo.indexOfAnyField("left", "Left", "<Left>k__BackingField");
      rightOffset = nodeInfo.indexOfAnyField("right", "Right", "<Right>k__BackingField");
      itemOffset = nodeInfo.indexOfAnyField("item", "Item", "<Item>k__BackingField");

      layoutResolved = true;
    }

    // True only when all three node fields exist; without any one of them the tree cannot be
    // walked.
    return leftOffset >= 0 && rightOffset >= 0 && itemOffset >= 0;
  }

  @Override
  public final @NotNull ArrayCursor iterator(@NotNull final HeapSnapshot heap, int tree) {
    if (HeapFilters.isHidden(heap, tree)) {
      return EMPTY_ITERATOR;
    }
    if (rootOffset < 0) {
      return EMPTY_ENTRY_ITERATOR;
    }

    final int root = heap.getRef(tree, 1 + rootOffset);
    if (root == 0) {
      return EMPTY_ENTRY_ITERATOR;
    }

    if (!resolveLayout(heap, root)) {
      return EMPTY_ENTRY_ITERATOR;
    }

    // Holds the nodes whose items are still to come, with the next node in order always on top.
    final Stack<Integer> stack = new Stack<Integer>();

    return new ArrayCursor() {
      {
        pushLeftChain(root);
      }

      // Pushes the node and then each left descendant, so the leftmost node ends on top and is
      // popped first.
      void pushLeftChain(int any) {
        int next;
        for (int node = any; node != 0; node = next) {
          next = heap.getRef(node, 1 + leftOffset);
          stack.push(node);
        }
      }

      private int current;

      @Override
      public boolean moveNext() {
        if (stack.size() == 0) {
          return false;
        }

        // Example: root 5 with left child 3 and right child 8 starts the stack as 5, 3. The moves
        // then yield 3, then 5 (pushing 8 as they go), then 8.
        current = stack.pop();
        pushLeftChain(heap.getRef(current, 1 + rightOffset));

        return true;
      }

      @Override
      public int current() {
        return heap.getRef(current, 1 + itemOffset);
      }
    };
  }
}
