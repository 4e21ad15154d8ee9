/*
 * Pairs the label shown after an error message with the action run when the hint is activated.
 */
package com.alvero.ui.apps;

import com.alvero.annotations.NotNull;

public class Hint {
  public final @NotNull String label;
  public final @NotNull Runnable action;

  public Hint(final @NotNull String label, final @NotNull Runnable action) {
    this.label = label;
    this.action = action;
  }
}
