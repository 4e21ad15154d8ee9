/*
 * Static factories for the tree-table columns of the hot-spot and allocation views. Each call
 * builds a new TreeColumn by chaining setters for a title, an optional header tooltip and a long
 * or name comparator. The method column comes from TreeColumn.ascending, is drawn with icons and
 * is ordered by name. Every other column comes from TreeColumn.descending and reads CalleeNode
 * counts or sizes.
 */
package com.alvero.hotspots;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;
import com.alvero.ae.callgraph.CalleeNode;
import com.alvero.ui.callgraph.IconCellLayout;
import com.alvero.ui.methodlist.MethodNode;
import com.alvero.ae.tree.TreeColumn;

import java.util.Comparator;

public final class HotSpotColumns {
  @NotNull
  public static <T extends MethodNode> TreeColumn<T> methodColumn(@NotNull final IconSet iconSet) {
    // This guard backs the @NotNull contract: it throws before any column is built.
    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final TreeColumn<T> treeColumn = TreeColumn.<T>ascending("Method")
      .setLayout(new IconCellLayout<T>(iconSet))
      .setComparator(MethodNode::getName)
      .setMinWidth(1);
    // This guard and the matching ones below turn a null from the setter chain into
    // IllegalStateException, so callers never get a null column.
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> ownObjectsColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Objects (own)")
      .setHeader("Number of objects allocated directly in the method")
      .setComparator(Comparator.comparingLong(CalleeNode::getTotalCount));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> objectsColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Objects")
      .setHeader("Number of objects allocated within the method or its subcalls")
      .setComparator(Comparator.comparingLong(CalleeNode::getCount));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> objectsPerSecColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Objects / sec")
      .setHeader("Average number of objects allocated per second")
      .setComparator(Comparator.comparingLong(CalleeNode::getCount));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> ownObjectsPerSecColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Objects / sec (own)")
      .setHeader("Average number of objects allocated per second")
      .setComparator(Comparator.comparingLong(CalleeNode::getTotalCount));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> ownSizeColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Size (own)")
      .setHeader("Shallow size of objects allocated directly in the method")
      .setComparator(Comparator.comparingLong(CalleeNode::getTotalSize));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> sizeColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Size")
      .setHeader("Shallow size of objects allocated within the method or its subcalls")
      .setComparator(Comparator.comparingLong(CalleeNode::getSize));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
  
  @NotNull
  public static <T extends CalleeNode> TreeColumn<T> bytesPerSecColumn() {
    final TreeColumn<T> treeColumn = TreeColumn.<T>descending("Bytes / sec")
      .setHeader("Average number of bytes allocated per second")
      .setComparator(Comparator.comparingLong(CalleeNode::getSize));
    if (treeColumn == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeColumn;
  }
}
