/*
 * Holds one shared set of grid sizes and colours, reachable only as DEFAULT because the
 * constructor is private; each size is computed once, when that instance is built, by passing a
 * factor to DpiScale.scaleToCellWidth.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;
import com.alvero.ui.DualColor;
import com.alvero.ae.ai.button.ThemeColors;

public final class GridStyle {
  public static @NotNull GridStyle DEFAULT = new GridStyle();

  public final int thinInset = DpiScale.scaleToCellWidth(0.25);
  public final int thinGap = DpiScale.scaleToCellWidth(0.25);

  public final int thinBorder = DpiScale.scaleToCellWidth(0.25);

  public final @NotNull DualColor selectedStyle = new DualColor(ThemeColors.primary, ThemeColors.secondary);

  public final int thickBorder = DpiScale.scaleToCellWidth(1.25);

  public final @NotNull DualColor baseStyle =  ThemeColors.neutral;

  /**
   * Hover and pressed reuse the very same DualColor object as baseStyle, so all three states look
   * alike.
   */
  public final @NotNull DualColor hoverStyle = baseStyle;

  public final @NotNull DualColor pressedStyle = baseStyle;

  public final int halfInset = DpiScale.scaleToCellWidth(0.5);
  public final int unitInset = DpiScale.scaleToCellWidth(1.0);
  public final int smallCount = 5;
  public final int largeCount = 7;

  public @NotNull DualColor defaultStyle = new DualColor(ThemeColors.primary, ThemeColors.alternate);

  private GridStyle() {
  }
}
