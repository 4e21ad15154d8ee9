/*
 * Walks a FrameTable's tree with explicit stacks and hands each node to the subclass's visit.
 * traverse visits a node before its descendants, starting from any given node. walkDependencies
 * starts at the root and visits every node only after all its children. Both follow the tree
 * through firstChildFrame and nextSiblingFrame, where -1 ends a sibling chain.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.marker.PooledMarker;
import app.hash.IntList;

/**
 * Visits the nodes of a frame table's tree, either parents first from a given node
 * or children first from the root.
 */
public abstract class GraphWalker {
  @NotNull
  protected FrameTable graph;
  @NotNull
  private final IntList queue = new IntList(1024);

  public GraphWalker(@NotNull FrameTable table) {
    graph = table;
  }

  public abstract void visit(int i);

  public final void traverse(int i) {
    // The queue field is shared by calls, so it is emptied before each walk.
    queue.clear();
    queue.add(i);
    while (!queue.isEmpty()) {
      // Taking from the end makes this a stack: children pushed in sibling order are visited last
      // sibling first.
      int frame = queue.removeAt(queue.size() - 1);
      visit(frame);
      for (int child = graph.firstChildFrame(frame); child != -1; child = graph.nextSiblingFrame(child)) {
        queue.add(child);
      }
    }
  }

  public final void walkDependencies(@NotNull ProfileData ps) {
    IntList stack = new IntList();
    try (PooledMarker visited = ps.createSummary().setLowBound(CallFrame.INDEX_ROOT)) {
      stack.add(0);
      while (!stack.isEmpty()) {
        int i = stack.size() - 1;
        int frame = stack.get(i);
        int firstChild = graph.firstChildFrame(frame);
        // Leaves are visited at once; an inner node is marked and its children pushed the first
        // time it is on top, and it is visited the second time, when all its children have been
        // popped.
        if (firstChild == -1 || visited.get(frame)) {
          visit(frame);
          stack.removeAt(i);
        } else {
          visited.mark(frame);
          for (int child = firstChild; child != -1; child = graph.nextSiblingFrame(child)) {
            stack.add(child);
          }
        }
      }
    }
  }
}
