/*
 * Orders TreeNodes by objectCount using NumberUtil.compare; compare casts both items, so any other
 * item type throws ClassCastException.
 */
package com.alvero.ae.ae.retained;

import com.alvero.ui.heap.NodeComparator;
import com.alvero.ui.heap.TreeNode;
import com.alvero.util.NumberUtil;

public final class ObjectCountComparator implements NodeComparator {
  public int compareObjectCount(final TreeNode node1, final TreeNode node2) {
    return NumberUtil.compare(node1.objectCount, node2.objectCount);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareObjectCount((TreeNode) o1, (TreeNode) o2);
  }
}
