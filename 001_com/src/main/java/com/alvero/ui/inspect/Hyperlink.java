package com.alvero.ui.inspect;

import com.alvero.allocation.HeapItem;

/**
 * A link row among the heap items of a view. Links sort among themselves by their order
 * (roots/view/NodeComparator); the action rows (TaskHolder) are links of order 0, so they keep the order they were added in.
 */
public class Hyperlink implements HeapItem {
  /**
   * Public and final, so sorting reads it directly and it never changes after construction.
   */
  public final int order;

  public Hyperlink() {
    this(0);
  }

  public Hyperlink(int order) {
    this.order = order;
  }
}
