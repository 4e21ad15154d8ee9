package com.alvero.ui;

/**
 * Pixel sizes measured in units of the default font's cell width, as DpiScale gives them.
 * CURRENT.unit is that cell width in pixels.
 */
public final class UiScale {
  /**
   * The unit is taken once when the class loads, while toPixels, size and scale ask DpiScale on
   * each call.
   */
  public static final UiScale CURRENT = new UiScale(DpiScale.CELL_WIDTH.value);

  public final int unit;

  private UiScale(int unit) {
    this.unit = unit;
  }

  public static int toPixels(double factor) {
    return DpiScale.scaleToCellWidth(factor);
  }

  public static int size(double factor) {
    return DpiScale.scaleToCellWidth(factor);
  }

  public static int scale(double factor) {
    return DpiScale.scaleToCellWidth(factor);
  }
}
