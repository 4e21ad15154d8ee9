/*
 * Orders TreeNodes by shallowSize using NumberUtil.compare; compare casts both items, so any other
 * item type throws ClassCastException.
 */
package com.alvero.ae.ae.retained;

import com.alvero.ui.heap.NodeComparator;
import com.alvero.ui.heap.TreeNode;
import com.alvero.util.NumberUtil;

public final class ShallowSizeComparator implements NodeComparator {
  public int compareShallowSize(final TreeNode node1, final TreeNode node2) {
    return NumberUtil.compare(node1.shallowSize, node2.shallowSize);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareShallowSize((TreeNode) o1, (TreeNode) o2);
  }
}
