/*
 * Chooses a UI font and a default font from system properties and the desktop's own settings, and
 * applyFonts replaces both fields together. If yk.font.name is set, it fixes both fonts. If only
 * yk.font.size is set, the platform's font family is kept but resized. If neither is set, the
 * platform fonts are used unchanged. Windows fonts come from AWT desktop properties and macOS
 * fonts from the Swing look and feel. Linux fonts come from the GTK font string, which is parsed
 * and then resolved through JDK-internal font utilities reached by reflection.
 */
package com.alvero.ae.theme;

import com.alvero.support.MethodInvoker;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Font;
import java.awt.Toolkit;
import java.util.StringTokenizer;

import javax.swing.UIManager;

public final class UiFontSettings {

    @NotNull
    private static final String DIGITS = "0123456789";

    @NotNull
    private final Platform platform;

    /**
     * This value holds until applyFonts runs, and the default font starts as the same instance.
     */
    @NotNull
    private Font font = new Font("Dialog", Font.PLAIN, 12);

    @NotNull
    private Font defaultFont = font;

    public UiFontSettings() {
        this(Platform.getCurrent());
    }

    public UiFontSettings(@NotNull Platform platform) {
        this.platform = platform;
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

    public void applyFonts() {
        String fontName = SystemProperties.getPropertyOrDefault("yk.font.name", "");
        Font newFont;
        Font newDefaultFont;
        if (!fontName.isEmpty()) {
            // Custom font family is set, size is explicitly set if defined
            int size = SystemProperties.getIntProperty("yk.font.size", 12);
            newFont = newDefaultFont = new Font(fontName, Font.PLAIN, size);
        } else if (Strings.isNotEmpty(SystemProperties.getPropertyOrDefault("yk.font.size", ""))) {
            // No custom font family and size is explicitly set
            Font basis = switch (platform) {
                case WINDOWS -> getWindowsMessageFont();
                case LINUX -> getLinuxFont();
                case MAC -> getMacFont();
                default -> throw new UnexpectedValueException(platform);
            };
            int size = SystemProperties.getIntProperty("yk.font.size", 12);
            newFont = newDefaultFont = new Font(basis.getName(), Font.PLAIN, size);
        } else {
            // Nothing is specified, use system defaults
            newFont = switch (platform) {
                case WINDOWS -> getWindowsMessageFont();
                case LINUX -> getLinuxFont();
                case MAC -> getMacFont();
                default -> throw new UnexpectedValueException(platform);
            };
            // Only Windows uses a separate default font, the menu font; Linux and macOS reuse the
            // font chosen above.
            newDefaultFont = switch (platform) {
                case WINDOWS -> getWindowsMenuFont();
                case LINUX, MAC -> newFont;
                default -> throw new UnexpectedValueException(platform);
            };
        }
        // Both fields are written only after every lookup has returned, so an exception thrown
        // above leaves the previous fonts in place.
        setFont(newFont);
        setDefaultFont(newDefaultFont);
    }

    /**
     * The Windows message box font
     */
    @NotNull
    private Font getWindowsMessageFont() {
        return getDesktopFont("win.messagebox.font");
    }

    /**
     * The font to use for menu items
     */
    @NotNull
    private Font getWindowsMenuFont() {
        return getDesktopFont("win.menu.font");
    }

    private @NotNull Font getDesktopFont(@NotNull String desktopKey) {
        Object desktopProperty = Toolkit.getDefaultToolkit().getDesktopProperty(desktopKey);
        // Falls back to Segoe UI, size 12, when the desktop property is missing or is not a Font.
        return desktopProperty instanceof Font desktopFont
                ? desktopFont
                : new Font("Segoe UI", Font.PLAIN, 12);
    }

    private @NotNull Font getLinuxFont() {
        // GTK reports its font as a single string; without it, the look-and-feel label font is
        // used in plain style.
        Object p = Toolkit.getDefaultToolkit().getDesktopProperty("gnome.Gtk/FontName");
        if (p instanceof String s) {
            return parseGtkFont(s);
        } else {
            Font font = UIManager.getFont("Label.font").deriveFont(Font.PLAIN);
            if (font != null) {
                return font;
            }
        }
        throw new RuntimeException();
    }

    /**
     * Parses a GTK font description. Examples:
     * <ul>
     *   <li>Arial 14
     *   <li>Sans Bold 12
     *   <li>Sans Italic 18
     *   <li>Sans Bold Italic 14
     * </ul>
     */
    private @NotNull Font parseGtkFont(@NotNull String s) {
        int style = Font.PLAIN;
        String name = "";
        int size = 12;
        // Tokens split on whitespace. For "Sans Bold Italic 14", bold and italic are OR-ed into
        // the style, 14 becomes the size, and Sans becomes the name. A multi-word family such as
        // "DejaVu Sans" is rejoined with spaces.
        StringTokenizer tokens = new StringTokenizer(s);
        while (tokens.hasMoreTokens()) {
            String t = tokens.nextToken();
            if (t.equalsIgnoreCase("italic")) {
                style |= Font.ITALIC;
            } else if (t.equalsIgnoreCase("bold")) {
                style |= Font.BOLD;
            } else {
                char first = t.charAt(0);
                if (DIGITS.indexOf(first) != -1) {
                    try {
                        // A token like 12px starts with a digit but fails to parse, so the earlier
                        // size stays.
                        size = Integer.parseInt(t);
                    } catch (NumberFormatException ignore) {
                    }
                } else {
                    if (!name.isEmpty()) {
                        name += " ";
                    }
                    name += t;
                }
            }
        }
        String lowerName = name.toLowerCase();

        // Use the fontconfig font if the name is mapped, otherwise a composite font
        if (mapFontName(lowerName) != null) {
            var font2 = getFontConfigFont(lowerName, style, size);
            if (font2 != null) {
                return font2;
            }
        } else {
            var font2 = getCompositeFont(new Font(name, style, size));
            if (font2 != null) {
                return font2;
            }
        }

        throw new RuntimeException();
    }

    /**
     * Returns the fontconfig mapping for a lower-case family; the caller treats null as unmapped.
     * Any reflective failure is rethrown unchecked.
     */
    @Nullable2
    private String mapFontName(@NotNull String name) {
        try {
            // FontUtilities is JDK-internal, so it is looked up by name and called reflectively on
            // every call.
            var cls = Class.forName("sun.font.FontUtilities");
            var mapFcName = new MethodInvoker(cls, "mapFcName", String.class);
            return (String) mapFcName.invoke(cls, name);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private @NotNull Font getFontConfigFont(@NotNull String name, int style, int size) {
        try {
            var cls = Class.forName("sun.font.FontUtilities");
            var getFontConfigFUIR = new MethodInvoker(cls, "getFontConfigFUIR", String.class, int.class, int.class);
            Font font2 = (Font) getFontConfigFUIR.invoke(cls, name, style, size);
            return font2;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    @NotNull
    Font getCompositeFont(@NotNull Font font) {
        try {
            var cls = Class.forName("sun.font.FontUtilities");
            var getCompositeFontUIResource = new MethodInvoker(cls, "getCompositeFontUIResource", Font.class);
            return (Font) getCompositeFontUIResource.invoke(cls, font);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Uses the label font of whatever look and feel is current when applyFonts runs.
     */
    private @NotNull Font getMacFont() {
        return UIManager.getFont("Label.font");
    }
}
