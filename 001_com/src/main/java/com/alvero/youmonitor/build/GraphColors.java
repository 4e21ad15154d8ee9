/*
 * Fixed chart colors, each held as a theme-aware pair.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.ThemeAwareColor;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public final class GraphColors {
  /**
   * Each constant passes the same Color twice, so both variants of the pair are identical.
   */
  @NotNull
  public static final ThemeAwareColor RED = new ThemeAwareColor(new Color(239, 83, 80), new Color(239, 83, 80));
  @NotNull
  public static final ThemeAwareColor ORANGE = new ThemeAwareColor(new Color(252, 149, 55), new Color(252, 149, 55));
  @NotNull
  public static final ThemeAwareColor MINT = new ThemeAwareColor(new Color(0, 218, 157), new Color(0, 218, 157));
  @NotNull
  public static final ThemeAwareColor GREEN = new ThemeAwareColor(new Color(76, 175, 80), new Color(76, 175, 80));
  @NotNull
  public static final ThemeAwareColor BLUE = new ThemeAwareColor(new Color(41, 182, 246), new Color(41, 182, 246));
  @NotNull
  public static final ThemeAwareColor TEAL = new ThemeAwareColor(new Color(0, 133, 148), new Color(0, 133, 148));
}
