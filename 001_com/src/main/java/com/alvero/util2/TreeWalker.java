/*
 * Walks a tree depth-first in preorder without recursion, asking the subclass to visit each node
 * and supply its children. A stack of child arrays runs beside an IntBuffer that holds the next
 * index to visit in each array.
 */
package com.alvero.util2;

import java.util.ArrayList;

import app.hash.IntBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeWalker<T> {
  public enum VisitResult {
    CONTINUE,
    SKIP_CHILDREN,
    STOP
  }

  @NotNull
  protected abstract VisitResult visit(@Nullable T object);

  @NotNull
  protected abstract T[] getChildren(@Nullable T object);

  public final void traverse(@Nullable T root) {
    ArrayList<T[]> stack = new ArrayList<>();
    IntBuffer pos = new IntBuffer();
    // Any root result other than CONTINUE, SKIP_CHILDREN included, ends the walk.
    if (visit(root) != VisitResult.CONTINUE) {
      return;
    }
    pushChildren(stack, pos, getChildren(root));

    while (!stack.isEmpty()) {
      int index = stack.size() - 1;
      T[] p = stack.get(index);
      int i = pos.get(index);
      if (i >= p.length) {
        stack.remove(index);
        pos.removeAt(index);
      } else {
        T object = p[i];
        VisitResult action = visit(object);
        if (action == VisitResult.STOP) {
          return;
        }
        // The index is advanced before the children are pushed, so once they are done the walk
        // resumes at the next sibling.
        pos.increment(index, 1);
        if (action != VisitResult.SKIP_CHILDREN) {
          pushChildren(stack, pos, getChildren(object));
        }
      }
    }
  }

  private void pushChildren(
      @NotNull ArrayList<T[]> stack,
      @NotNull IntBuffer pos,
      @NotNull T[] children) {
    // Empty arrays are never pushed, so each new stack entry holds at least one node to visit.
    if (children.length == 0) {
      return;
    }
    stack.add(children);
    pos.add(0);
  }
}
