package com.alvero.ui;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fluent setup methods that return a target for chaining.
 */
public interface IconTarget {

  @NotNull IconTarget withSpacing(@NotNull Dimens spacing);

  @NotNull IconTarget withIcon(@NotNull Icon icon, @Nullable Style style);

  /**
   * Returns this, not whatever withIcon returned.
   */
  default @NotNull IconTarget withIconOnly(@NotNull Icon icon) {
    withIcon(icon, null);
    return this;
  }

  @NotNull IconTarget withText(@NotNull String text, @NotNull Style style);

  default @NotNull IconTarget withDefaultText(@NotNull String text) {
    withText(text, Style.PLAIN_TEXT);
    return this;
  }
}
