/*
 * Caches style variants of one base font, and their FontMetrics measured by a given Swing
 * component. setFont must come first: it sets the base font and clears both caches, and each
 * getter calls Checks.fail if no base font is set yet. A style index combines bold (1), italic (2)
 * and a monospaced flag (8). Underline (4) is stripped, so slots 0 through 11 cover every valid
 * index.
 */
package com.alvero.ui;

import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontCache {
  @NotNull
  private final JComponent component;
  @Nullable
  private Font baseFont;
  /**
   * Slot index is bold|italic|monospace. Fonts and metrics for one style share the same index in
   * the two arrays.
   */
  @NotNull
  private final Font[] derivedFonts = new Font[12];
  @NotNull
  private final FontMetrics[] derivedMetrics = new FontMetrics[12];

  public FontCache(@NotNull JComponent component) {
    this.component = component;
  }

  @NotNull
  public Font getFont() {
    if (baseFont == null) {
      Checks.fail();
    }
    Font result = baseFont;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public void setFont(@NotNull Font font) {
    baseFont = font;
    // Both caches must be cleared, or variants of the old base font would still be returned.
    Arrays.fill(derivedFonts, null);
    Arrays.fill(derivedMetrics, null);

    // getStyle is in 0..3, so the given font is stored as its own variant rather than derived
    // again.
    int index = font.getStyle();
    derivedFonts[index] = font;
    derivedMetrics[index] = component.getFontMetrics(font);
  }

  // Style bits: bold and italic as in Font, 4 is ignored (underline), 8 selects a monospaced font.
  @NotNull
  public Font getStyledFont(int styleWithUnderline) {
    if (baseFont == null) {
      Checks.fail();
    }

    // Clearing bit 4 makes underlined requests share slots with plain ones; 5 (bold plus
    // underline) uses slot 1.
    int style = styleWithUnderline & ~4;
    // Any bit other than 1, 2 or 8 is rejected; 16, for example, throws.
    if ((~0xb & style) != 0) {
      throw new UnsupportedOsException(style);
    }

    Font font = derivedFonts[style];
    if (font != null) {
      return font;
    }

    if ((style & 8) != 0) {
      // Monospaced variants use the platform's logical MONOSPACED family at the base size and keep
      // the bold and italic bits; style 9 gives a bold monospaced font.
      font = new Font(Font.MONOSPACED, style & ~8, baseFont.getSize());
    } else {
      font = baseFont.deriveFont(style);
    }

    derivedFonts[style] = font;
    derivedMetrics[style] = component.getFontMetrics(font);
    if (font == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return font;
  }

  @NotNull
  public FontMetrics getStyledMetrics(int styleWithUnderline) {
    if (baseFont == null) {
      Checks.fail();
    }

    int style = styleWithUnderline & ~4;
    if ((~0xb & style) != 0) {
      throw new UnsupportedOsException(style);
    }

    FontMetrics metrics = derivedMetrics[style];
    if (metrics != null) {
      return metrics;
    }

    // Fills both the font slot and the metrics slot, which are then read back here.
    getStyledFont(styleWithUnderline);
    metrics = derivedMetrics[style];
    if (metrics == null) {
      Checks.fail();
    }
    if (metrics != null) {
      return metrics;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
