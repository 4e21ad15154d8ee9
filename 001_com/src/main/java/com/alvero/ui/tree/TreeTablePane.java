package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;

/**
 * The scroll pane around a tree table under the name its callers use: the tree table's own scroll
 * pane ({@link TableScrollPane}) does the work.
 */
public class TreeTablePane extends TableScrollPane {
  /**
   * Adds nothing to TableScrollPane; only the name differs.
   */
  public TreeTablePane(@NotNull ActionGroup<?> table) {
    super(table);
  }
}
