package com.alvero.ui;

/**
 * DpiScale under the name many callers use: its gaps and the pixel lengths for a share of the cell
 * size.
 */
public final class Scale {
  public static final DpiScale GAP = DpiScale.GAP, SPACING = DpiScale.SPACING, SMALL = DpiScale.SMALL;

  private Scale() {
  }

  public static int scale(double factor) {
    return DpiScale.scale(factor);
  }

  /**
   * toPixels is the same call as scale; only scaled uses a different DpiScale method.
   */
  public static int toPixels(double factor) {
    return DpiScale.scale(factor);
  }

  public static int scaled(double factor) {
    return DpiScale.scaled(factor);
  }
}
