package com.alvero.ui;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Gives the SelectionDetails of the row selected in a tree table; subclasses make them from the
 * row in createDetails, which may answer null when the row offers none.
 */
public abstract class SelectionProvider<T> {
  @NotNull private final ActionGroup<T> table;

  protected SelectionProvider(@NotNull ActionGroup<T> table) {
    this.table = table;
  }

  /**
   * Called only with a non-null selected row; a null answer means the row offers no details, and
   * getSelectedDetails passes that null on.
   */
  protected abstract @Nullable SelectionDetails createDetails(@NotNull T row);

  /** The details of the selected row, null when no row is selected or it offers none. */
  public final @Nullable SelectionDetails getSelectedDetails() {
    T row = table.getSelectedValue();
    return row != null ? createDetails(row) : null;
  }
}
