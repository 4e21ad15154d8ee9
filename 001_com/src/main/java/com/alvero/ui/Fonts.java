package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * The font names that the theme uses, handed on to DefaultFonts.
 */
public final class Fonts {
  /**
   * Shared with DefaultFonts, so text measured here matches what DefaultFonts measures.
   */
  public static final FontRenderContext RENDER_CONTEXT = DefaultFonts.fontRenderContext;

  private Fonts() {
  }

  @NotNull
  public static Font getDefaultFont() {
    return DefaultFonts.getDefaultFont();
  }

  @NotNull
  public static Font getBaseFont() {
    // getBaseFont and getDefaultFont return the same font.
    return getDefaultFont();
  }

  @NotNull
  public static Font getLabelFont() {
    return DefaultFonts.getLabelFont();
  }

  @NotNull
  public static Font deriveStyledFont(@NotNull Font font, @NotNull FilterMode variant) {
    return DefaultFonts.deriveStyledFont(font, variant);
  }

  @NotNull
  public static Font derive(@NotNull Font font, @NotNull FilterMode variant) {
    // derive and deriveStyledFont are the same call under two names.
    return DefaultFonts.deriveStyledFont(font, variant);
  }

  /** The font in the given style (FontDerivation's keys). */
  @NotNull
  public static Font applyStyle(@NotNull Font font, @NotNull FontKeys style) {
    // Goes to FontDerivation, not DefaultFonts like the other methods.
    return FontDerivation.applyStyle(font, style);
  }
}
