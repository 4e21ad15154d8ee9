/*
 * Carries four numbers for one method in a callee tree: a count and a size, plus their totals,
 * each read and set by plain accessors. CalleeTree's default predicate accepts a node only while
 * its count or total count is positive.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.MethodInfo;
import com.alvero.ui.methodlist.MethodNode;

/**
 * Implementation of {@link MethodNode} for callee tree nodes.
 */
public final class CalleeNode extends MethodNode {
  /**
   * Shared empty array, used by CalleeTree as its initial node array.
   */
  public static final @NotNull CalleeNode[] EMPTY = new CalleeNode[0];

  private long myCount;
  private long totalCount;

  private long mySize;
  private long totalSize;

  public CalleeNode(@NotNull MethodInfo method) {
    super(method, 0);
  }

  public long getCount() {
    return myCount;
  }

  public void setCount(long count) {
    myCount = count;
  }

  public long getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(long totalCount) {
    this.totalCount = totalCount;
  }

  public long getSize() {
    return mySize;
  }

  public void setSize(long size) {
    mySize = size;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }
}
