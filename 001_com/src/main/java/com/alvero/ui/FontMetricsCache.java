/*
 * Caches one component's base font and its style variants, each with its FontMetrics, in two
 * arrays indexed by style flags from 0 to 11. setFont must run first: it empties both arrays and
 * seeds the slot for the base font's own style. getStyledFont and getStyledMetrics then derive and
 * store any missing variant on demand, and they throw if no font has been set.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions;
import com.alvero.support.UnexpectedValueException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

import javax.swing.JComponent;

public final class FontMetricsCache {
  @NotNull
  private final JComponent component;

  @Nullable2
  private Font font;

  /**
   * fonts and metrics are filled together, so any non-null font slot has its metrics at the same
   * index.
   */
  @NotNull
  private final Font[] fonts = new Font[12];

  @NotNull
  private final FontMetrics[] metrics = new FontMetrics[12];

  public FontMetricsCache(@NotNull JComponent component) {
    this.component = component;
  }

  @NotNull
  public Font getFont() {
    Font font = Preconditions.requireNonNull(this.font);
    if (font == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return font;
  }

  /**
   * Every earlier variant is dropped, so no cached metrics belong to a previous base font.
   */
  public void setFont(@NotNull Font font) {

    this.font = font;
    Arrays.fill(fonts, null);
    Arrays.fill(metrics, null);

    final int style = font.getStyle();
    fonts[style] = font;
    metrics[style] = component.getFontMetrics(font);
  }

  // Flags are font style bits; bit 8 selects a monospaced font, bit 4 is ignored.
  @NotNull
  public Font getStyledFont(int flags) {
    Font f = Preconditions.requireNonNull(font);
    // After bit 4 is cleared, only bits 1, 2 and 8 are accepted, so the index is at most 11. E.g.
    // 13 becomes 9, a bold monospaced font, while 16 throws UnexpectedValueException.
    flags &= ~4;

    if ((flags & ~0xb) != 0) {
      throw new UnexpectedValueException(flags);
    }

    final Font held = fonts[flags];
    if (held != null) {
      if (held != null) {
        return held;
      }
    } else {
      final Font font1;
      if ((flags & 8) != 0) {
        // The monospaced variant keeps the base size and applies only the remaining style bits.
        font1 = new Font(Font.MONOSPACED, flags & ~8, f.getSize());
      } else {
        font1 = f.deriveFont(flags);
      }
      fonts[flags] = font1;
      metrics[flags] = component.getFontMetrics(font1);

      Font result = font1;
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public FontMetrics getStyledMetrics(int style) {
    Preconditions.requireNonNull(font);
    
    final int flags = style & ~4;
    if ((flags & ~0xb) != 0) {
      throw new UnexpectedValueException(flags);
    }

    final FontMetrics held = metrics[flags];
    if (held != null) {
      if (held != null) {
        return held;
      }
    } else {
      // A miss is filled through getStyledFont with the original style, which stores the metrics
      // at the same masked index read back here.
      getStyledFont(style);
      final FontMetrics result = Preconditions.requireNonNull(metrics[flags]);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
