package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** DpiScale under the name ClearTablesDialog uses for the gap between the parts of a row (GAP = DpiScale.GAP). */
public final class Styles {
  /**
   * The same instance as DpiScale.GAP, so identity comparisons with either hold.
   */
  @NotNull public static final DpiScale GAP = DpiScale.GAP;

  private Styles() {}
}
