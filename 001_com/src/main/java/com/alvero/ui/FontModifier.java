package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** The font size steps of {@link FilterMode} under the name PercentBar uses (SMALL is one point less). */
public final class FontModifier {
  /**
   * Same instance as FilterMode.ONE_LESS and FontVariant.PERCENT.
   */
  @NotNull public static final FilterMode SMALL = FilterMode.ONE_LESS;

  private FontModifier() {}
}
