package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;

/** The value of the row a ValueCell renders. */
public final class CellValue<T> {
  @NotNull
  public final T value;

  public CellValue(@NotNull T value) {
    // Final: one CellValue holds one row's value for its lifetime.
    this.value = value;
  }
}
