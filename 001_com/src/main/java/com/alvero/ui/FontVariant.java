package com.alvero.ui;

/**
 * Named font variants for Fonts.derive.
 */
public final class FontVariant {
  /**
   * Neither bold nor italic, at the source font's size.
   */
  public static final FilterMode REGULAR = new FilterMode().withoutPositive().withoutNegative();

  /**
   * The percent bar's label: one size step smaller than the source font.
   */
  public static final FilterMode PERCENT = FilterMode.ONE_LESS;

  private FontVariant() {
  }
}
