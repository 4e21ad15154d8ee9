/*
 * Picks the application's plain and default fonts from system properties or from the host desktop
 * and keeps them for callers through getters and setters. Until initFonts runs, both fields hold a
 * 12-point plain Dialog font. Windows fonts come from AWT desktop properties. GNOME fonts come
 * from the Gtk font-name desktop property, parsed here and resolved through reflective calls into
 * sun.font.FontUtilities. Mac fonts come from UIManager's Label.font. Any reflection failure is
 * rethrown as a RuntimeException.
 */
package com.alvero.ui.style;

import com.alvero.support.MethodInvoker;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Font;
import java.awt.Toolkit;
import java.util.StringTokenizer;

import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontManager {
  @NotNull private final Platform osType;
  @NotNull private Font font = new Font("Dialog", Font.PLAIN, 12);
  /**
   * Starts as the same object as font, so both getters return the Dialog font until initFonts or a
   * setter replaces it.
   */
  @NotNull private Font defaultFont = font;
  /**
   * parseGtkFont treats a token as a size when its first character is one of these.
   */
  @NotNull private static final String DIGITS = "0123456789";

  public FontManager() {
    this(Platform.current());
  }

  public FontManager(@NotNull final Platform osType) {
    this.osType = osType;
  }

  @NotNull
  public Font getFont() {
    return font;
  }

  public void setFont(@NotNull Font font) {
    this.font = font;
  }

  @NotNull
  public Font getDefaultFont() {
    return defaultFont;
  }

  public void setDefaultFont(@NotNull Font defaultFont) {
    this.defaultFont = defaultFont;
  }

  /**
   * Precedence is an explicit yk.font.name first, then yk.font.size alone, then pure native fonts;
   * either native branch throws UnsupportedOsException for a platform outside the three cases.
   */
  public final void initFonts() {
    Font plainFont;
    Font boldFont;

    final String fontName = SystemProperties.getProperty("yk.font.name", "");
    // An explicit name wins even without a size, so yk.font.name=Arial alone yields Arial plain 12
    // for both fonts.
    if (!fontName.isEmpty()) {
      final int fontSize = SystemProperties.getProperty("yk.font.size", 12);
      plainFont = new Font(fontName, Font.PLAIN, fontSize);
      boldFont = plainFont;
    } else {
      // With only a size set, the native font supplies just its family name; its style and size
      // are replaced by plain and the property's size.
      if (StringUtils.isNotEmpty(SystemProperties.getProperty("yk.font.size", ""))) {
        final Font nativeFont;
        switch (osType) {
          case WINDOWS:
            nativeFont = getWindowsMessageBoxFont();
            break;
          case LINUX:
            nativeFont = getGtkFont();
            break;
          case MAC:
            nativeFont = getMacFont();
            break;
          default:
            throw new UnsupportedOsException(osType);
        }
        final int fontSize = SystemProperties.getProperty("yk.font.size", 12);
        plainFont = new Font(nativeFont.getName(), Font.PLAIN, fontSize);
        boldFont = plainFont;
      } else {
        // With no overrides, Windows uses the message-box font as plain and the menu font as
        // default; the other platforms use one font for both.
        switch (osType) {
          case WINDOWS:
            plainFont = getWindowsMessageBoxFont();
            boldFont = getWindowsMenuFont();
            break;
          case LINUX:
            plainFont = getGtkFont();
            boldFont = plainFont;
            break;
          case MAC:
            plainFont = getMacFont();
            boldFont = plainFont;
            break;
          default:
            throw new UnsupportedOsException(osType);
        }
      }
    }

    // The plain choice goes to font and the second choice to defaultFont.
    setFont(plainFont);
    setDefaultFont(boldFont);
  }

  @NotNull
  private Font getWindowsMessageBoxFont() {
    return getDesktopFont("win.messagebox.font");
  }

  @NotNull
  private Font getWindowsMenuFont() {
    return getDesktopFont("win.menu.font");
  }

  /**
   * Falls back to plain 12-point Segoe UI when the desktop property is absent or not a Font.
   */
  @NotNull
  private Font getDesktopFont(@NotNull final String name) {
    final Object property = Toolkit.getDefaultToolkit().getDesktopProperty(name);
    if (property instanceof Font) return (Font) property;
    else return new Font("Segoe UI", Font.PLAIN, 12);
  }

  @NotNull
  private Font getGtkFont() {
    // When this property is not a String, for example when it is absent, the label font from
    // UIManager is used, forced to plain style.
    final Object gtkFontName = Toolkit.getDefaultToolkit().getDesktopProperty("gnome.Gtk/FontName");
    if (gtkFontName instanceof String) {
      return parseGtkFont((String) gtkFontName);
    } else {
      return UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
    }
  }

  /**
   * Splits the name on whitespace: "bold" and "italic" add style bits, a digit-led token sets the
   * size, and all other words form the family. For example, "Ubuntu Bold 11" gives family
   * "Ubuntu", BOLD, size 11.
   */
  @NotNull
  private Font parseGtkFont(@NotNull String gtkFontName) {
    String fontName = "";
    int style = Font.PLAIN;
    int size = 12;

    final StringTokenizer tokenizer = new StringTokenizer(gtkFontName);
    while (tokenizer.hasMoreTokens()) {
      final String s = tokenizer.nextToken();
      if (s.equalsIgnoreCase("italic")) {
        style |= Font.ITALIC;
      } else if (s.equalsIgnoreCase("bold")) {
        style |= Font.BOLD;
      } else if (DIGITS.indexOf(s.charAt(0)) != -1) {
        try {
          size = Integer.parseInt(s);
        } catch (final NumberFormatException nfe) {
          // keep the default size
        }
      } else {
        // Family words are joined by single spaces, so "DejaVu Sans Mono 10" keeps the family
        // "DejaVu Sans Mono".
        if (fontName.length() > 0) {
          fontName += " ";
        }
        fontName += s;
      }
    }

    final String fcFontName = fontName.toLowerCase();
    // A non-null mapping leads to a fontconfig lookup by the lowercased name; otherwise a
    // composite font is built from the name in its original case.
    if (mapFontName(fcFontName) != null) {
      return getFontConfigFont(fcFontName, style, size);
    } else { // use the font name directly
      return getCompositeFont(new Font(fontName, style, size));
    }
  }

  /**
   * Calls FontUtilities.mapFcName reflectively and wraps any Throwable in a RuntimeException.
   */
  @Nullable
  private String mapFontName(@NotNull String fcFontName) {
    try {
      final Class<?> fontUtilsClass = Class.forName("sun.font.FontUtilities");
      final MethodInvoker methodInvoker =
          new MethodInvoker(fontUtilsClass, "mapFcName", String.class);
      Object result = methodInvoker.invoke(fontUtilsClass, fcFontName);
      return (String) result;
    } catch (Throwable ex) {
      throw new RuntimeException(ex);
    }
  }

  @NotNull
  private Font getFontConfigFont(@NotNull String awtFontName, int style, int size) {
    try {
      final Class<?> fontUtilsClass = Class.forName("sun.font.FontUtilities");
      final MethodInvoker methodInvoker =
          new MethodInvoker(
              fontUtilsClass, "getFontConfigFUIR", String.class, int.class, int.class);
      Object result = methodInvoker.invoke(fontUtilsClass, awtFontName, style, size);
      return (Font) result;
    } catch (Throwable ex) {
      throw new RuntimeException(ex);
    }
  }

  @NotNull
  Font getCompositeFont(@NotNull Font font) {
    try {
      final Class<?> fontUtilsClass = Class.forName("sun.font.FontUtilities");
      final MethodInvoker methodInvoker =
          new MethodInvoker(fontUtilsClass, "getCompositeFontUIResource", Font.class);
      Object result = methodInvoker.invoke(fontUtilsClass, font);
      return (Font) result;
    } catch (Throwable ex) {
      throw new RuntimeException(ex);
    }
  }

  @NotNull
  private Font getMacFont() {
    final Font macFont = UIManager.getFont("Label.font");
    return macFont;
  }
}
