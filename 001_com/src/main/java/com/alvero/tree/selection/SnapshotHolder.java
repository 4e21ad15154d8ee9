/*
 * Keeps a source tree model and returns TreeUtil.cloneSelection of it on every copy call.
 */
package com.alvero.tree.selection;

import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.TreeUtil;

import org.jetbrains.annotations.NotNull;

public final class SnapshotHolder<ElementType> {
  @NotNull private final FilteredTreeModel<ElementType> source;

  public SnapshotHolder(@NotNull FilteredTreeModel<ElementType> source) {
    this.source = source;
  }

  @NotNull
  public FilteredTreeModel<ElementType> copy() {
    return TreeUtil.cloneSelection(source);
  }
}
