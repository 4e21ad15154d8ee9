package com.alvero.ui.tree;

import com.alvero.annotations.Nullable2;

import java.util.List;

/**
 * A tree table as the copy-column action reads it: the selected row and the columns in view order
 * (the ae.tree.ActionGroup tree table).
 */
public interface TreeTableScrollPane {
  /**
   * May be null, so callers check before reading the row.
   */
  @Nullable2
  Object getSelectedValue();

  /** The column definitions (ae.tree.TreeColumn) in view order. */
  @SuppressWarnings("rawtypes")
  List getColumnDefsInView();
}
