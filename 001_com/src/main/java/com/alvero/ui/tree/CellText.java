package com.alvero.ui.tree;

import com.alvero.ae.tree.TreeValues;
import com.alvero.annotations.NotNull;

/** The full text of a cell as copy and export take it (a row's textValue), as TreeValues.toCopyText. */
public final class CellText {
  private CellText() {
  }

  @NotNull
  public static String of(@NotNull String text) {
    // Hands on to TreeValues, so copy and export take the same text.
    return TreeValues.toCopyText(text);
  }
}
