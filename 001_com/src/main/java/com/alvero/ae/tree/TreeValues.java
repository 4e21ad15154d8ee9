package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Cell texts handed to copy and export (ActionContext.textValue).
 */
public final class TreeValues {
  /**
   * Holds static helpers only and is never instantiated.
   */
  private TreeValues() {}

  /** The full text of a cell as it is copied: a missing text copies as empty. */
  @NotNull
  public static String toCopyText(@Nullable2 String text) {
    // Only null is replaced; any other text is returned as given.
    return text == null ? "" : text;
  }
}
