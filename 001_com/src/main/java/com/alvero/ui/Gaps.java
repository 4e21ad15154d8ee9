package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** The default gap between parts of a styled text line (DpiScale.GAP). */
public final class Gaps {
  private Gaps() {}

  /**
   * An alias of DpiScale.GAP, so rows using DEFAULT change along with it.
   */
  @NotNull public static final DpiScale DEFAULT = DpiScale.GAP;
}
