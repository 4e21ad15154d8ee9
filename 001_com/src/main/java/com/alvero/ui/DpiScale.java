package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.awt.Font;
import java.awt.font.TextLayout;

import javax.swing.JComponent;

/**
 * Positive pixel sizes. Some are fixed, and the rest follow the label font's cell size.
 */
public final class DpiScale {

  public static final DpiScale TINY = new DpiScale(2);
  public static final DpiScale SMALL = new DpiScale(5);
  public static final DpiScale MEDIUM = new DpiScale(10);
  public static final DpiScale LARGE = new DpiScale(20);
  public static final DpiScale XLARGE = new DpiScale(40);

  /** The gap between two parts of a rendered text line. */
  public static final DpiScale SPACE = SMALL;
  public static final DpiScale GAP = SPACE, SPACING = SPACE, SPACER = SPACE;
  public static final DpiScale SMALL_GAP = TINY, ICON_GAP = TINY, ICON_TEXT_GAP = TINY, iconGap = TINY;
  public static final DpiScale SEPARATOR = MEDIUM, REGULAR = SMALL;
  /** The default gap between parts of a value (memory/heapdump/value/ColorValue: before the colour dot). */
  public static final DpiScale DEFAULT = SPACE;

  /**
   * These constants measure the cell size during class initialisation, so the first use of
   * DpiScale triggers font measurement. They keep their values after DefaultFonts.reset().
   */
  @NotNull
  public static final DpiScale QUARTER_LINE = new DpiScale(scaleToCellWidth(0.25));
  @NotNull
  public static final DpiScale HALF_LINE = new DpiScale(scaleToCellWidth(0.5));
  @NotNull
  public static final DpiScale LINE = new DpiScale(scaleToCellWidth(1));

  @NotNull
  public static final DpiScale CELL_WIDTH = new DpiScale(DefaultFonts.getCellSize().width);
  public static final DpiScale CELL = CELL_WIDTH;
  @NotNull
  public static final DpiScale DOUBLE_CELL_WIDTH = new DpiScale(CELL_WIDTH.value * 2);
  public static final DpiScale CELL_HEIGHT = new DpiScale(DefaultFonts.getCellSize().height);

  /** The display's size unit, one cell width (the button bars' gap, twice a button's icon-text gap). */
  @NotNull
  public static final DpiScale metrics = CELL_WIDTH, current = CELL_WIDTH;

  public final int value;
  public final int pixels;
  /** value under the names the button UIs read. */
  public final int gap, unit;

  private DpiScale(int value) {
    // Every size must be positive. For example, a cell width of 1 scaled by 0.25 rounds to 0 and
    // throws.
    if (value <= 0) throw new UnexpectedValueException(value);
    this.value = value;
    this.pixels = value;
    this.gap = value;
    this.unit = value;
  }

  /** The gap of a Dimens (its twin constant set) as a DpiScale of the same width. */
  @NotNull
  public static DpiScale fromDimens(@NotNull Dimens gap) {
    return new DpiScale(gap.value);
  }

  public static int scaleToCellWidth(double factor) {
    return Utils.roundToInt(DefaultFonts.getCellSize().width * factor);
  }

  public static int scale(double factor) {
    return scaleToCellWidth(factor);
  }

  public static int scaled(double factor) {
    return scaleToCellWidth(factor);
  }

  public static int cellWidth(double factor) {
    return scaleToCellWidth(factor);
  }

  public static int of(double factor) {
    return scaleToCellWidth(factor);
  }

  public static int scaleToComponent(double factor, @NotNull JComponent component) {
    // The component must already have a font.
    return scaleToFont(factor, Preconditions.requireNonNull(component.getFont()));
  }

  @SuppressWarnings("UnnecessaryNarrowing")
  public static int scaleToFont(double factor, @NotNull Font font) {
    // The height is truncated before scaling. For example, 11.8 becomes 11, and a factor of 2
    // gives 22.
    int height = (int)new TextLayout("ABCDEFGHJKLMNOPQRSTUVWXYZ", font, DefaultFonts.fontRenderContext).getBounds().getHeight();
    return Utils.roundToInt(height * factor);
  }
}
