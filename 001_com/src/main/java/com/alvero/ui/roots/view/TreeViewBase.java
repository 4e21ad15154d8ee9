package com.alvero.ui.roots.view;

import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.Palette;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.roots.Filter;

import java.util.Collections;
import java.util.function.Consumer;

/**
 * A heap tree over given roots, unfiltered. selection replaces the roots; treeModel.refresh()
 * shows them.
 */
public abstract class TreeViewBase extends ViewModelBase {
  /** Replaces the roots with the given rows. */
  @NotNull
  protected final Consumer<HeapItem[]> selection = roots -> {
    // Cleared first, so the new roots replace the old ones rather than adding to them.
    items.clear();
    Collections.addAll(items, roots);
  };
  /** The tree, under the name the tree views refresh it by. */
  @NotNull
  protected final ActionGroup<HeapItem> treeModel = treeTable;

  protected TreeViewBase(@NotNull ServiceComponent project, @NotNull Heap heap, @NotNull Object[] roots,
                         @NotNull Palette palette, @NotNull String emptyText) {
    // No filters, so every root given here is a top-level row; flags is the shared static value.
    super(project, heap, new Filter[0], palette, emptyText, flags);
    for (Object root : roots) {
      // Each root must be a HeapItem, or the cast throws ClassCastException.
      items.add((HeapItem) root);
    }
  }
}
