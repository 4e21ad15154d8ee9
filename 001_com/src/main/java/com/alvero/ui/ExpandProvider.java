package com.alvero.ui;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

/** Gives the ExpandTarget of the row selected in a tree table; subclasses make it from the row in targetFor. */
public abstract class ExpandProvider<T> {
  @NotNull private final ActionGroup<T> table;

  protected ExpandProvider(@NotNull ActionGroup<T> table) {
    this.table = table;
  }

  /**
   * Called only with a non-null selected row; may return null when the row has no target.
   */
  protected abstract @Nullable ExpandTarget targetFor(@NotNull T row);

  /** The target of the selected row, null when no row is selected. */
  public final @Nullable ExpandTarget currentTarget() {
    T row = table.getSelectedValue();
    return row != null ? targetFor(row) : null;
  }
}
