package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SelectionTracker;

/**
 * Reports the selected row of a tree table to onSelectionChanged, under the name its callers use:
 * {@link SelectionTracker} does the work.
 */
public abstract class TreeSelectionBinder<T> extends SelectionTracker<T> {
  /**
   * Adds nothing to SelectionTracker but the name; the table's selection is what gets reported.
   */
  protected TreeSelectionBinder(@NotNull ActionGroup<T> table) {
    super(table);
  }
}
