/*
 * Sums the object-count deltas of visible rows into a column total, setting the base snapshot's
 * count as the reference before each accumulate. Rows whose count is Integer.MIN_VALUE are
 * skipped.
 */
package com.alvero.ae.ae.retained;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Aggregator;
import com.alvero.ui.heap.TreeNode;

final class ObjectCountAggregator extends Aggregator  {
  /**
   * Stays 0 until setBaseObjectCount is called.
   */
  private long baseObjectCount;

  public ObjectCountAggregator()  {
    super(true);
  }

  public void setBaseObjectCount(long value) {
    baseObjectCount = value;
  }

  protected void accumulateObjectCount(@NotNull final TreeNode node)  {
    // MIN_VALUE marks a missing count
    if (node.objectCount != Integer.MIN_VALUE) {
      setReference(baseObjectCount);
      accumulate(node.objectCount);
    }
  }

  @Override
  protected void process(@NotNull Object o)  {
    accumulateObjectCount((TreeNode)o);
  }
}
