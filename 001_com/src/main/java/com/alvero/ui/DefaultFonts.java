/*
 * Supplies the UI's fonts and base cell metrics, starting from the look-and-feel label font.
 * Derived style and size variants are cached per source font. The default font is loaded from a
 * bundled TrueType resource the first time it is asked for, and the cell size is measured once,
 * lazily. reset() clears the derived-font and cell-size caches so the next calls recompute them
 * from the current label font; the loaded default font is kept.
 */
package com.alvero.ui;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.resource.ClassResourceLoader;
import com.alvero.support.LazyValue;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.HashMap;

import javax.swing.UIManager;

public final class DefaultFonts {
  /**
   * One shared default render context, so every measurement here uses the same settings rather
   * than those of a particular screen.
   */
  @NotNull
  public static final FontRenderContext fontRenderContext = new FontRenderContext() {};

  /**
   * Maps each source font to three style slots, each a size-indexed array of derived fonts; slots
   * and arrays are created on demand.
   */
  @NotNull
  private static final HashMap<Font, Font[][]> derivedFontCache = new HashMap<Font, Font[][]>();

  @NotNull
  private static final CellSizeCalculator cellSizeCache = new CellSizeCalculator();
  
  /**
   * Only the two caches are cleared; DefaultFontHolder.defaultFont stays as it was first loaded.
   */
  public static void reset() {
    derivedFontCache.clear();
    cellSizeCache.reset();
  }
  
  @NotNull
  public static Font derive(@NotNull Font sourceFont, @NotNull FilterMode sizeMode) { return deriveStyledFont(sourceFont, sizeMode); }

  /**
   * The size moves by sizeMode.getCount(), e.g. 12 and -1 give 11. Bold is set when the mode is
   * positive and cleared when it is not positive; italic is set when negative and cleared when not
   * negative. A bit that neither test touches keeps its value from the source font.
   */
  @NotNull
  public static Font deriveStyledFont(@NotNull Font sourceFont, @NotNull FilterMode sizeMode) {
    final int style = sourceFont.getStyle();
  
    int size = sourceFont.getSize() + sizeMode.getCount();
      
    int flags = style;
    if (sizeMode.isPositive()) {
      flags = flags | Font.BOLD;
    } else if (sizeMode.isNotPositive()) {
      flags = flags & (~Font.BOLD);
    }
      
    if (sizeMode.isNegative()) {
      flags = flags | Font.ITALIC;
    } else if (sizeMode.isNotNegative()) {
      flags = flags & (~Font.ITALIC);
    }

    return deriveFont(sourceFont, flags, size);
  }

  @NotNull
  public static Font deriveFont(@NotNull Font sourceFont, int style, int size) {
    // Only the PLAIN, BOLD and ITALIC bits (values 0 to 7) pass; e.g. style 8 throws
    // IllegalArgumentException.
    if ((style & ~7) != 0) throw new IllegalArgumentException("wrong style: " + style);

    Preconditions.requireNonNegative(size);

    // The first request for a source font creates its three style slots, all still null.
    final Font[][] styleToSizeToFont = derivedFontCache.computeIfAbsent(sourceFont, input -> new Font[3][]);

    // The low two style bits select the slot: 0 plain, 1 bold, 2 italic.
    final int index = style & 3;

    Font[] sizeToFont = styleToSizeToFont[index];
    // The size fits the existing array: a stored font is returned, and an empty slot is derived
    // and stored in place.
    if (sizeToFont != null && size < sizeToFont.length) {
      if (sizeToFont[size] != null) {
        Font font = sizeToFont[size];
        if (font != null) {
          return font;
        }
      } else {
        Font derivedFont = sourceFont.deriveFont(index, size);
        sizeToFont[size] = derivedFont;
        if (derivedFont != null) {
          return derivedFont;
        }
      }
    } else {
      // The array is too short or missing, so it is regrown to size + 1 with the old entries
      // copied over. E.g. with 13 slots cached and size 14 requested, the new array has 15 slots
      // and keeps slot 12.
      final Font[] newSizeToFont = new Font[size + 1];
      if (sizeToFont != null) {
        System.arraycopy(sizeToFont, 0, newSizeToFont, 0, sizeToFont.length);
      }

      // Only fonts created on this growth path are passed through toNonUIResourceFont.
      final Font font = SwingUtils.toNonUIResourceFont(sourceFont.deriveFont(index, size));
      newSizeToFont[size] = font;
      styleToSizeToFont[index] = newSizeToFont;

      if (font != null) {
        return font;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
  
  public static Font labelFont() { return getLabelFont(); }

  /** The label font for symbols drawn at text size, such as the expand button's triangle. */
  public static Font symbolFont() { return getLabelFont(); }

  /** A tile's title: the label font in bold (FilterMode.DEFAULT). */
  public static Font titleFont() { return deriveDefaultFont(FilterMode.DEFAULT); }

  /** A tile's subtitle: the label font one size smaller. */
  public static Font subtitleFont() { return deriveDefaultFont(FilterMode.ONE_LESS); }

  public static Font bodyFont() { return getDefaultFont(); }

  public static Font getDefault() { return getDefaultFont(); }

  public static Font defaultFont() { return getDefaultFont(); }

  /**
   * UIManager returns null when the current look and feel has no "Label.font" entry.
   */
  public static Font getLabelFont() {
    return UIManager.getFont("Label.font");
  }
  
  public static Font deriveDefaultFont(@NotNull FilterMode mode) {
    return deriveStyledFont(getLabelFont(), mode);
  }
  
  @NotNull
  public static Font fromStyle(@NotNull FilterMode style) {
    return deriveDefaultFont(style);
  }

  /**
   * The label font one size step smaller, for hints under or beside controls.
   */
  @NotNull
  public static Font getHintFont() {
    return deriveDefaultFont(FilterMode.ONE_LESS);
  }

  @NotNull
  public static String getDefaultFamily() {
    return getDefaultFont().getFamily();
  }

  /**
   * The default font is loaded from a file and not registered by family name, so its family is
   * derived from the loaded font; any other family is looked up by name.
   */
  @NotNull
  public static Font create(@NotNull String family, int style, int size) {
    final Font defaultFont = getDefaultFont();
    return deriveFont(family.equals(defaultFont.getFamily()) ? defaultFont : new Font(family, Font.PLAIN, size), style, size);
  }

  @NotNull
  public static Font getDefaultFont() {
    Font defaultFont = DefaultFontHolder.defaultFont;
    if (defaultFont == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return defaultFont;
  }

  /**
   * Initialised on the first getDefaultFont call. It loads the bundled font at the label font's
   * style and size; if loading fails, loadFont falls back to the label font itself.
   */
  private static final class DefaultFontHolder {
    @NotNull
    private static final Font defaultFont;
    
    static {
      final Font labelFont = getLabelFont();
      defaultFont = deriveFont(loadFont("/fonts/open-sans-v18-latin-800.ttf"), labelFont.getStyle(), Utils.roundToInt(labelFont.getSize()));
    }
  }

  /**
   * Any Throwable is logged and the label font is returned, including a missing resource that
   * fails requireNonNull.
   */
  @NotNull
  public static Font loadFont(@NotNull String scriptPath) {
    final Font font;
    try {
      font = Font.createFont(Font.TRUETYPE_FONT, Preconditions.requireNonNull(new ClassResourceLoader().openResource(scriptPath)));
    } catch (Throwable t) {
      Logger2.error("Cannot load font: " + scriptPath, t);
      return getLabelFont();
    }
    return font;
  }
  
  public static Font getPrimaryFont() {
    return deriveDefaultFont(FilterMode.ONE_LESS);
  }

  public static Font getSecondaryFont() {
    return deriveDefaultFont(FilterMode.TWO_LESS);
  }

  public static Font getPrimaryFontOrDefault() {
    return getPrimaryFont();
  }

  public static Font getSecondaryFontOrDefault() {
    return getSecondaryFont();
  }

  /**
   * Computed once by CellSizeCalculator and reused until reset() is called.
   */
  public static CellSize getCellSize() {
    return (CellSize)cellSizeCache.get();
  }

  /**
   * Both dimensions must be positive; padding always equals height.
   */
  public static final class CellSize {
    public final int width;
    public final int height;
    /** The space width, under the name the tab panels read. */
    public final int padding;

    public CellSize(int width, int height) {
      if (width <= 0) throw new UnexpectedValueException(width);
      if (height <= 0) throw new UnexpectedValueException(height);

      this.width = width;
      this.height = height;
      this.padding = height;
    }
  }

  private static final class CellSizeCalculator extends LazyValue {
    @Override
    @NotNull
    protected Object create() {
      CellSize cell = computeCellSize();
      if (cell == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return cell;
    }

    /**
     * The height is the rounded bounds height of the letters and digits plus 1, and plus 1 more on
     * Windows or Linux. E.g. if the bounds round to 14, the height is 15, or 16 on those
     * platforms. The width is one space: the width of "a a" minus that of "aa".
     */
    @NotNull
    protected CellSize computeCellSize() {
      Platform platform = Platform.getCurrent();
      boolean windows = platform.isWindows() || platform.isLinux();

      Font font = getLabelFont();
      String text = "AaBbCcDdEeFfGgHhJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
      // A mixed sample with ascenders, descenders and digits gives a height that any character of
      // the label font fits in.
      int fontHeight = Utils.roundToInt(new TextLayout(text, font, fontRenderContext).getBounds().getHeight()) + 1;
      if (windows) {
        fontHeight += 1;
      }
      TextLayout spaceTextLayout = new TextLayout("a a", font, fontRenderContext);
      TextLayout noSpaceTextLayout = new TextLayout("aa", font, fontRenderContext);

      final double w1 = spaceTextLayout.getBounds().getWidth();
      final double w2 = noSpaceTextLayout.getBounds().getWidth();
      int fontWidth = Utils.roundToInt(w1 - w2);

      // A non-positive space width is logged. Unless the system property yk.ignore.bad.font is
      // true, a message naming the log file is printed and the process exits with status 1.
      // Otherwise the width falls back to 4.
      if (fontWidth <= 0) {
        Logger2.error("invalid space=" + fontWidth + " w1=" + w1 + " w2=" + w2 + " font=" + font);
        if (!SystemProperties.getBooleanProperty("yk.ignore.bad.font", false)) {
          final String message = "UI cannot run on this system: font settings are invalid";
          Logger2.error(message);
          //noinspection UseOfSystemOutOrSystemErr
          System.out.println("Error: " + message + ". Please send the log file " + Natives.getLogFilePath() + " to support@vendor.example");
          System.exit(1);
        }
        fontWidth = 4;
      }

      return new CellSize(fontHeight, fontWidth);
    }
  }
}
