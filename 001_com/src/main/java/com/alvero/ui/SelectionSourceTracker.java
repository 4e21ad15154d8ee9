package com.alvero.ui;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/**
 * Gives the ActionSource of the row selected in a tree table; subclasses make it from the row in
 * sourceFor.
 */
public abstract class SelectionSourceTracker<T> {
  @NotNull private final ActionGroup<T> table;

  protected SelectionSourceTracker(@NotNull ActionGroup<T> table) {
    this.table = table;
  }

  /**
   * The row arrives as Object, though it is the table's selected T value. This is called only when
   * a row is selected.
   */
  protected abstract @Nullable ActionSource sourceFor(@NotNull Object row);

  /** The source of the selected row, null when no row is selected. */
  public final @Nullable ActionSource getCurrentSource() {
    T row = table.getSelectedValue();
    return row != null ? sourceFor(row) : null;
  }
}
