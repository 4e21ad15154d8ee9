/*
 * Performs a preorder depth-first walk without recursion. It keeps a stack of child arrays
 * alongside an IntList holding the next position in each array. For each node, visit decides
 * whether to descend (CONTINUE), skip the node's subtree (SKIP_CHILDREN) or end the whole walk
 * (STOP). children must return a non-null array, empty for leaves.
 */
package com.alvero.support;

import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.ArrayList;

/**
 * Traverses tree in depth first order.
 * @param <T> type of tree node
 */
public abstract class TreeTraverser<T> {

  public enum TraversalAction {
    CONTINUE, SKIP_CHILDREN, STOP;
  }

  @NotNull
  protected abstract TraversalAction visit(@Nullable T node);

  @NotNull
  protected abstract T[] children(@Nullable T node);

  public final void traverse(@Nullable T root) {
    final ArrayList<T[]> stack = new ArrayList<T[]>();
    final IntList indices = new IntList();

    TraversalAction action = visit(root);
    // For the root, SKIP_CHILDREN ends the walk just as STOP does, because nothing else is
    // visited.
    if (action != TraversalAction.CONTINUE) return;
    push(stack, indices, children(root));

    while (!stack.isEmpty()) {
      int currentDepth = stack.size() - 1;
      T[] currentArray = stack.get(currentDepth);
      final int currentIndex = indices.get(currentDepth);
      if (currentIndex >= currentArray.length) {
        // Done with current level
        stack.remove(currentDepth);
        indices.clearAt(currentDepth);
        continue;
      }

      // Move to next node
      final T node = currentArray[currentIndex];
      action = visit(node);

      if (action == TraversalAction.STOP) return;

      // The position is advanced before the children are pushed, so that once the child level is
      // popped the walk resumes at the next sibling.
      indices.increment(currentDepth, 1);

      if (action == TraversalAction.SKIP_CHILDREN) {
        continue;
      }

      push(stack, indices, children(node));
    }
  }

  private void push(@NotNull ArrayList<T[]> stack, @NotNull IntList indices, @NotNull T[] children) {
    if (children.length != 0) {
      stack.add(children);
      indices.add(0);
    }
  }
}
