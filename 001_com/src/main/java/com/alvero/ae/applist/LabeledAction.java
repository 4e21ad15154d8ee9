/*
 * Pairs a visible label with the Runnable that ErrorNode runs when its retry is chosen.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;

public class LabeledAction {
  @NotNull
  public final String label;
  @NotNull
  public final Runnable action;

  public LabeledAction(@NotNull String label, @NotNull Runnable action) {
    this.label = label;
    this.action = action;
  }
}
