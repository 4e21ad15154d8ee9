package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ui.TextPanel;

/**
 * The scroll pane around a tree table under the name its callers use: the tree table's own scroll
 * pane ({@link TableScrollPane}) does the work.
 */
public class TreeTablePane extends TableScrollPane {
  public TreeTablePane(@NotNull ActionGroup<?> table) {
    super(table);
  }

  /** The text shown while the table has no rows (the scroll pane's label). */
  @NotNull
  public final TextPanel getEmptyTextPanel() {
    return getLabel();
  }
}
