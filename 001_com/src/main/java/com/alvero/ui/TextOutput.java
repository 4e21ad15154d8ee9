package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import javax.swing.Icon;

public interface TextOutput {
  boolean isBordered();

  @NotNull
  TextOutput setBorder(@NotNull DpiScale border);

  /**
   * Sets the border only if none is present and returns this for chaining.
   */
  default @NotNull TextOutput setBorderIfAbsent(@NotNull DpiScale border) {
    if (!isBordered()) {
      setBorder(border);
    }
    return this;
  }

  @NotNull
  TextOutput setIcon(@NotNull Icon icon, @Nullable2 TextStyle style);

  /**
   * Same as the two-argument form with no style, returning this.
   */
  default @NotNull TextOutput setIcon(@NotNull Icon icon) {
    setIcon(icon, null);
    return this;
  }

  @NotNull
  TextOutput setText(@NotNull String text, @NotNull TextStyle style);

  /**
   * Applies TextStyle.plainTab and returns this.
   */
  default @NotNull TextOutput withText(@NotNull String text) {
    setText(text, TextStyle.plainTab);
    return this;
  }
}
