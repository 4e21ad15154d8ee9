/*
 * Sums the shallow-size deltas of rows into a column total, setting the base snapshot's size as
 * the reference first. Rows whose size is Long.MIN_VALUE are skipped.
 */
package com.alvero.ae.ae.retained;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Aggregator;
import com.alvero.ui.heap.TreeNode;

final class ShallowSizeAggregator extends Aggregator  {
  /**
   * Stays 0 until setBaseShallowSize is called.
   */
  private long baseShallowSize;

  public ShallowSizeAggregator()  {
    super(true);
  }

  public void setBaseShallowSize(long value) {
    baseShallowSize = value;
  }

  protected void accumulateShallowSize(@NotNull final TreeNode node)  {
    // MIN_VALUE marks a missing size
    if (node.shallowSize != Long.MIN_VALUE) {
      setReference(baseShallowSize);
      accumulate(node.shallowSize);
    }
  }

  @Override
  protected void process(@NotNull Object o)  {
    accumulateShallowSize((TreeNode)o);
  }
}
