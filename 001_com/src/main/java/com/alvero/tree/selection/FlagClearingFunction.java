/*
 * Collapses each root of the given model in place, then returns TreeUtil.cloneSelection of that
 * same model.
 */
package com.alvero.tree.selection;

import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.TreeNode;
import com.alvero.tree.model.TreeUtil;

import java.util.function.Function;

public final class FlagClearingFunction<T> implements Function<FilteredTreeModel<T>, FilteredTreeModel<T>> {

  public FilteredTreeModel<T> clearFlags(FilteredTreeModel<T> model) {
    // Only the roots are touched; nested nodes keep their expanded flags.
    for (TreeNode node : model.getRoots()) {
      node.setExpanded(false);
    }
    return TreeUtil.cloneSelection(model);
  }

  @Override
  public FilteredTreeModel<T> apply(FilteredTreeModel<T> filteredTreeModel) {
    return clearFlags(filteredTreeModel);
  }
}
