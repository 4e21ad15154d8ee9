package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** The font size steps of {@link FilterMode} under the name ValueBar uses (SMALL is one point less), as FontModifier. */
public final class TextSize {
  /**
   * Aliases FontModifier.SMALL, so both names refer to the same step.
   */
  @NotNull public static final FilterMode SMALL = FontModifier.SMALL;

  private TextSize() {}
}
