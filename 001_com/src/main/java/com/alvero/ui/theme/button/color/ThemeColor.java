package com.alvero.ui.theme.button.color;

import com.alvero.annotations.NotNull;

import java.awt.Color;

/** A colour with a variant per theme (ui.DualColor): getColor gives the one the current theme shows. */
public interface ThemeColor {
  /**
   * Read it when painting, so a theme switch is picked up.
   */
  @NotNull
  Color getColor();
}
