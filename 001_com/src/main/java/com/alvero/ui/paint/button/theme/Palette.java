package com.alvero.ui.paint.button.theme;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.ui.DualColor;
import com.alvero.ui.TextStyle;
import com.alvero.ui.theme.button.style.ButtonMetrics;

import java.awt.Color;
import java.awt.Insets;

/**
 * The colours and gaps of the inspection info rows (ae/widget InfoPanel, TextPanel, DividerPanel,
 * HeaderPanel, ToggleButton, ExpandButton), read through ThemeColors.baseIconSet. A selected toggle
 * is drawn in the selection colours. The sizes are guesses: the callers fix only the 16-pixel icon
 * column and the 1-pixel divider.
 */
public abstract class Palette extends ButtonMetrics {
  /** The colours of an info row's title label. */
  public record LabelColors(@NotNull Color foreground) {
  }

  /**
   * These fields copy ThemeColors values when the palette is constructed. Later changes to
   * ThemeColors are not picked up.
   */
  @NotNull public final LabelColors labelColors = new LabelColors(ThemeColors.textForegroundColor);
  @NotNull public final Color dividerColor = ThemeColors.separatorColor;
  /**
   * A DualColor of white and ThemeColors.darkBackground. DualColor decides which of the two is
   * painted.
   */
  @NotNull public final Color panelBackground = new DualColor(Color.WHITE, ThemeColors.darkBackground);
  @NotNull public final Color hoverBackground = ThemeColors.mutedBackground;
  @NotNull public final Color iconColor = ThemeColors.secondary;
  @NotNull public final Color foreground = ThemeColors.textForegroundColor;
  @NotNull public final Color selectedForeground = Color.WHITE;
  @NotNull public final Color selectedBackground = ThemeColors.selectionBackground;
  /**
   * Insets are top, left, bottom, right: 8 pixels on the left and right, none above or below.
   */
  @NotNull public final Insets margins = new Insets(0, 8, 0, 8);
  public final int topPadding = 8;
  public final int bodyPadding = 8;
  public final int bottomPadding = 8;
  public final int titleGap = 4;
  public final int dividerTop = 8;
  public final int dividerMargin = 0;
  public final int textTop = 0;
  public final int textBottom = 8;

  /** The style of an info row's body text. */
  public @NotNull TextStyle textStyle() {
    // Always plain here. A subclass may override it to style the body text differently.
    return TextStyle.PLAIN;
  }
}
