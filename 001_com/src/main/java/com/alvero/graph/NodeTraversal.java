package com.alvero.graph;

import app.hash.IntBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Utility for finding all nodes which are reachable from a given node in a {@link FrameTable frame table}.
 * Traversal is <b>not</b> thread safe: it uses internal buffer which is shared between all calls.
 */
public abstract class NodeTraversal {
  @NotNull
  protected FrameTable graph;

  @NotNull
  private final IntBuffer pending;

  public NodeTraversal(@NotNull FrameTable graph) {
    pending = new IntBuffer(1024);
    this.graph = graph;
  }

  /** Decides whether children of this node should be visited. */
  public abstract boolean shouldVisit(int node);

  public final void traverse(int root) { markReachable(root); }

  /** Finds all nodes reachable from a node with specified handle. */
  public final void markReachable(int root) {
    // Clearing discards leftovers from a previous call; the buffer is shared, so overlapping calls
    // would corrupt each other.
    pending.clear();
    pending.add(root);

    while (!pending.isEmpty()) {
      // Popping from the end makes the shared buffer act as a stack, so no queue or extra
      // allocation is needed per step.
      int node = pending.removeAt(pending.size() - 1);

      if (shouldVisit(node)) {
        // Children are pushed in sibling order and popped last-first, so the last sibling is
        // expanded first; visit order is depth-first but not left-to-right.
        for (int child = graph.firstChildOf(node); child != -1; child = graph.nextSiblingOf(child)) {
          pending.add(child);
        }
      }
    }
  }

  /**
   * Performs depth-first traversal starting from node 0. A node that has children is passed to
   * {@link #shouldVisit(int)} once all of them are done; the traversal stops when it returns false.
   */
  public final void traverseDepthFirst() {
    IntBuffer stack = new IntBuffer();
    IntBuffer cursors = new IntBuffer();

    stack.add(0);
    cursors.add(0);

    while (!stack.isEmpty()) {
      int stackSize = stack.size();
      int node = stack.removeAt(stackSize - 1);
      // cursors parallels stack: 0 means no child has been entered yet; otherwise it holds the
      // last child entered, and the next one is its sibling.
      int cursor = cursors.removeAt(stackSize - 1);
      int child = cursor == 0
               ? graph.firstChildOf(node)
               : graph.nextSiblingOf(cursor);

      if (child == -1) {
        // Leaves (cursor still 0) are never passed to shouldVisit; only a node whose children have
        // all finished is.
        if (cursor == 0 || shouldVisit(node)) continue;
        break;
      }

      // The parent is pushed back below the child so that it resumes with the next sibling after
      // the child's subtree is done.
      stack.add(node);
      cursors.add(child);

      stack.add(child);
      cursors.add(0);
    }
  }
}
