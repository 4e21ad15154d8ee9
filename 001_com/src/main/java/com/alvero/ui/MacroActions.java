package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.annotations.NotNull;

import javax.swing.JTextField;

/** The "Insert macro" menu of a file name field, as {@link PlaceholderAction#createPlaceholderMenu}. */
public final class MacroActions {
  private MacroActions() {}

  @NotNull
  public static ActionGroup createInsertActions(@NotNull JTextField targetField) {
    // The menu inserts into targetField; the macro list itself is PlaceholderAction's.
    return PlaceholderAction.createPlaceholderMenu(targetField);
  }
}
