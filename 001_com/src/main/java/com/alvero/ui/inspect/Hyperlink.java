package com.alvero.ui.inspect;

import com.alvero.allocation.HeapItem;

/**
 * A link row among the heap items of a view. Links sort among themselves by their order
 * (roots/view/NodeComparator).
 */
public final class Hyperlink implements HeapItem {
  public final int order;

  public Hyperlink(int order) {
    this.order = order;
  }
}
