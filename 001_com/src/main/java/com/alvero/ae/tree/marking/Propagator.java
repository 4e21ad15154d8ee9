/*
 * Copies expanded state from a source tree table to a target. It first collects the keys of every
 * source row reachable through expanded nodes (sourceKeys) and of the expanded ones (markedKeys).
 * It then loads the target roots and walks target nodes whose keys occur in sourceKeys, expanding
 * each one that was expanded in the source or that has a matched child. Target loads block via
 * join.
 */
package com.alvero.ae.tree.marking;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Node;

import java.util.HashSet;
import java.util.List;

public final class Propagator<ElementType> {

  @NotNull
  private final AsyncTreeTable<ElementType> source;
  @NotNull
  private final AsyncTreeTable<ElementType> target;
  @NotNull
  private final HashSet<Object> sourceKeys;
  @NotNull
  private final HashSet<Object> markedKeys;
  /**
   * When set and the target has exactly one root, that root counts as present and expanded even if
   * the source lacks it.
   */
  private boolean keepMarks;

  public Propagator(@NotNull AsyncTreeTable<ElementType> source, @NotNull AsyncTreeTable<ElementType> target) {
    this.sourceKeys = new HashSet<>();
    this.markedKeys = new HashSet<>();
    this.source = source;
    this.target = target;
  }

  public void setKeepMarks(boolean keepMarks) {
    this.keepMarks = keepMarks;
  }

  /**
   * Must run off the event thread; it blocks on each root and child load through join.
   */
  @Asserted
  public void propagate() {
    Preconditions2.assertNotOnEventThread();
    collectSourceKeys();
    List<Node<ElementType>> rows = target.loadRoots().join();
    if (keepMarks) {
      if (rows.size() == 1) {
        Node<ElementType> row = rows.getFirst();
        Object key = target.getKeyMapper().map(row);
        sourceKeys.add(key);
        markedKeys.add(key);
      }
    }
    for (int i = 0, rowsSize = rows.size(); i < rowsSize; i++) {
      markSubtree(rows.get(i));
    }
  }

  private void collectSourceKeys() {
    List<Node<ElementType>> roots = source.getRows();
    for (int i = 0, rowsSize = roots.size(); i < rowsSize; i++) {
      collectKeys(roots.get(i));
    }
  }

  /**
   * Example: root A expanded with children B (collapsed) and C gives sourceKeys {A, B, C} and
   * markedKeys {A}; B's children are not visited.
   */
  private void collectKeys(@NotNull Node<ElementType> root) {
    Object key = source.getKeyMapper().map(root);
    sourceKeys.add(key);
    if (!root.isExpanded()) { // collapsed?
      return;
    }
    markedKeys.add(key);
    List<Node<ElementType>> children = root.getChildren();
    for (int i = 0, childrenSize = children.size(); i < childrenSize; i++) {
      collectKeys(children.get(i));
    }
  }

  /**
   * Returns false for nodes whose key is absent from the source, leaving their subtree and
   * expansion untouched; leaves and matched inner nodes return true.
   */
  private boolean markSubtree(@NotNull Node<ElementType> first) {
    boolean result;
    Object key = target.getKeyMapper().map(first);
    if (!sourceKeys.contains(key)) {
      result = false;
    }
    else if (target.isLeaf(first).join()) {
      result = true;
    }
    else {
      boolean shouldMark = markedKeys.contains(key);
      List<Node<ElementType>> children = target.loadChildren(first).join();
      for (int i = 0, childrenSize = children.size(); i < childrenSize; i++) {
        Node<ElementType> child = children.get(i);
        // The recursive call runs for every child; |= only combines the results.
        shouldMark |= markSubtree(child);
      }
      first.setExpanded(shouldMark);
      result = true;
    }
    return result;
  }

}
