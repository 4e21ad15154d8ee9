package com.alvero.ui.theme.colors;

import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Colors of plain decorations that have no theme part of their own.
 */
public final class Palette {
  /** The default color of a ColorStrip: the theme's separator line color. */
  public static final @NotNull Color STRIP_COLOR = ThemeColors.separatorColor;

  /**
   * Constants only. STRIP_COLOR is read from ThemeColors once, when this class loads.
   */
  private Palette() {
  }
}
