package com.alvero.ui;

/**
 * Named font styles for DefaultFonts.fromStyle: DEFAULT is bold, regular is neither bold nor
 * italic; both keep the source size until a size step is added.
 */
public final class FontStyle {
  /**
   * Shared instances from FilterMode and FontVariant, not new variants.
   */
  public static final FilterMode DEFAULT = FilterMode.DEFAULT;

  public static final FilterMode regular = FontVariant.REGULAR;

  private FontStyle() {
  }
}
