/*
 * Derives fonts with a given style and size from a base font and caches them in a static map, and
 * measures a cell size from the Swing label font. The CellSize is computed lazily and kept until
 * reset. reset clears both caches, so the next request derives fonts and measures again. The named
 * getters build on the current label font from UIManager through applyStyle, so their size and
 * weight follow the look and feel.
 */
package com.alvero.ui;

import com.alvero.Natives;
import com.alvero.resource.UiContext;
import com.alvero.util2.LazyValue;
import com.alvero.util2.log.Log;
import com.alvero.util2.MathUtils;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public final class FontDerivation {
  @NotNull
  public static final FontRenderContext fontRenderContext = new FontRenderContext() {
  };

  @NotNull
  private static final HashMap<Font, Font[][]> derivedFontCache = new HashMap<>();
  @NotNull
  private static final MetricsCache metricsCache = new MetricsCache();

  public static void reset() {
    derivedFontCache.clear();
    metricsCache.reset();
  }

  @NotNull
  public static Font applyStyle(@NotNull Font baseFont, @NotNull FontKeys mode) {
    int style = baseFont.getStyle();
    // The size is the base size plus the mode's level, so a 13-point base with level 2 gives 15.
    int size = baseFont.getSize() + mode.getLevel();
    // Bold and italic can each be forced on, forced off, or left as they are in the base font.
    if (mode.isFirstTrue()) {
      style |= Font.BOLD;
    } else if (mode.isFirstFalse()) {
      style &= ~Font.BOLD;
    }
    if (mode.isSecondTrue()) {
      style |= Font.ITALIC;
    } else if (mode.isSecondFalse()) {
      style &= ~Font.ITALIC;
    }
    return deriveFont(baseFont, style, size);
  }

  @NotNull
  public static Font deriveFont(@NotNull Font baseFont, int style, int size) {
    // Bits 1, 2 and 4 pass this check, but only bold and italic are kept when indexing and
    // deriving.
    if ((~7 & style) != 0) {
      throw new IllegalArgumentException("wrong style: " + style);
    }
    // Size 0 is accepted. Only negative sizes throw.
    if (size < 0) {
      throw new UnsupportedOsException(size);
    }
    Font[][] fontsForBase = derivedFontCache.computeIfAbsent(baseFont, it -> new Font[Font.ITALIC + 1][]);
    Font[] derivedFonts = fontsForBase[style & (Font.BOLD | Font.ITALIC)];
    // Grows the size array to size+1 and copies the cached entries. If sizes up to 12 are cached
    // (length 13) and 15 is asked for, the new array has length 16 and slots 13 and 14 stay null.
    if (derivedFonts == null || size >= derivedFonts.length) {
      Font[] newDerivedFonts = new Font[size + 1];
      if (derivedFonts != null) {
        System.arraycopy(derivedFonts, 0, newDerivedFonts, 0, derivedFonts.length);
      }
      Font font = SwingUtils.toNonUIResourceFont(baseFont.deriveFont(style & (Font.BOLD | Font.ITALIC), size));
      newDerivedFonts[size] = font;
      fontsForBase[style & (Font.BOLD | Font.ITALIC)] = newDerivedFonts;
      if (font != null) {
        return font;
      }
    } else {
      // The size fits the array, so a cached font is reused, or an empty slot is filled.
      Font font = derivedFonts[size];
      if (font == null) {
        font = baseFont.deriveFont(style & (Font.BOLD | Font.ITALIC), size);
        derivedFonts[size] = font;
        if (font != null) {
          return font;
        }
      } else {
        return font;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public static Font derive(@NotNull Font baseFont, @NotNull FontKeys mode) {
    return applyStyle(baseFont, mode);
  }

  public static Font defaultFont() {
    return getDefaultFont();
  }

  public static Font smallFont() {
    return getSecondaryFont();
  }

  public static Font getHintFont() {
    return getSecondaryFont();
  }

  public static Font getLabelFont() {
    return UIManager.getFont("Label.font");
  }

  public static Font getFontFor(@NotNull FontKeys mode) {
    return applyStyle(getLabelFont(), mode);
  }

  @NotNull
  public static Font getOpenSans() {
    Font result = DefaultFontHolder.openSans;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @NotNull
  public static Font loadFont(@NotNull String path) {
    try {
      // Reads a TrueType font from a resource opened through UiContext. Any failure is logged and
      // the label font is returned.
      Font font = Font.createFont(Font.TRUETYPE_FONT, Objects.requireNonNull(new UiContext().openStream(path)));
      if (font != null) {
        return font;
      }
    } catch (Throwable e) {
      Log.error("Cannot load font: " + path, e);
      Font font = getLabelFont();
      if (font != null) {
        return font;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * The constructor stores its first argument in both width and cellHeight, and its second in both
   * height and unit. computeCellSize passes the line height first and the space width second.
   */
  public static final class CellSize {
    public final int width;
    public final int height;
    /**
     * The names Dimens and the tab panels read: the line height, the space width, and the point
     * size of the label font the cell was measured with.
     */
    public final int cellHeight;
    public final int unit;
    /**
     * Read when the object is built, so it records the label font in use at measuring time.
     */
    public final int baseFontSize = getLabelFont().getSize();

    public CellSize(int width, int height) {
      if (width <= 0) {
        throw new UnsupportedOsException(width);
      }
      if (height <= 0) {
        throw new UnsupportedOsException(height);
      }
      this.width = width;
      this.height = height;
      this.cellHeight = width;
      this.unit = height;
    }
  }

  /**
   * The computed CellSize is kept by LazyValue until reset() resets it.
   */
  private static final class MetricsCache extends LazyValue {
    @NotNull
    protected CellSize computeCellSize() {
      Platform platform = Platform.getInstance();
      boolean mac = platform.isWindows() || platform.isMacOs();
      // Adds one pixel to the line height on Windows and on macOS.
      int lineHeightNudge = mac ? 1 : 0;

      Font baseFnt = getLabelFont();

      String s1 = "AaBbCcDdEeFfGgHhJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
      TextLayout tl = new TextLayout(s1, baseFnt, fontRenderContext);
      Rectangle2D r1 = tl.getBounds();
      // Line height is the converted bounding height of the letters-and-digits sample plus one,
      // plus the nudge. A height that converts to 12 gives 13, or 14 on Windows or macOS.
      int lineHeight = MathUtils.toInt(r1.getHeight()) + 1 + lineHeightNudge;

      String s2 = "a a";
      TextLayout tl1 = new TextLayout(s2, baseFnt, FontDerivation.fontRenderContext);

      String s3 = "aa";
      TextLayout tl2 = new TextLayout(s3, baseFnt, FontDerivation.fontRenderContext);
      Rectangle2D r2 = tl1.getBounds();
      Rectangle2D r3 = tl2.getBounds();

      // The width of "a a" minus the width of "aa" is the advance of one space.
      int space = MathUtils.toInt(r2.getWidth() - r3.getWidth());
      // A width of zero or less is logged. Unless the property yk.ignore.bad.font is true, the
      // process prints a message and exits with status 1; otherwise 4 is used.
      if (space <= 0) {
        Log.error("invalid space=" + space + " w1=" + r2.getWidth() + " w2=" + r3.getWidth() + " font=" + baseFnt);
        if (!SystemProperties.getBoolean("yk.ignore.bad.font", false)) {
          String message = "UI cannot run on this system: font settings are invalid";
          Log.error(message);
          System.out.println("Error: " + message +
              ". Please send the log file "
              + Natives.getLogFilePath() + " to support@vendor.example");
          System.exit(1);
        }
        space = 4;
      }
      return new CellSize(lineHeight, space);
    }

    @Override
    @NotNull
    protected Object computeValue() {
      CellSize result = computeCellSize();
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  public static Font getPrimaryFont() {
    return getFontFor(FontKeys.LEVEL_1);
  }

  public static Font getSecondaryFont() {
    return getFontFor(FontKeys.LEVEL_2);
  }

  public static Font getDefaultFont() {
    return getPrimaryFont();
  }

  public static Font getAltFont() {
    return getSecondaryFont();
  }

  public static CellSize getCellSize() {
    // LazyValue stores an Object, so the value is cast back to CellSize.
    return (CellSize) metricsCache.getValue();
  }

  /**
   * Initialized on the first call to getOpenSans. It copies the label font's style and size at
   * that moment, and falls back to the label font if loading fails.
   */
  private static final class DefaultFontHolder {
    @NotNull
    private static final Font openSans;

    static {
      Font baseFont = getLabelFont();
      openSans = deriveFont(loadFont("/fonts/open-sans-v18-latin-800.ttf"), baseFont.getStyle(), MathUtils.toInt(baseFont.getSize()));
    }
  }
}
