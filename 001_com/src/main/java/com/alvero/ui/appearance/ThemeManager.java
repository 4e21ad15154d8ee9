/*
 * Builds the UI theme at construction: it logs the scale settings, loads the UI fonts, then
 * applies the theme that resolveTheme picks. Applying a theme writes its id to the "theme"
 * preference, scales the loaded fonts by the effective scale, installs a new ThemeLookAndFeel and
 * refreshes every registered frame. The order is load-bearing: the fonts must be loaded before any
 * apply, and the preference must be written before the refresh, because refreshComponents resolves
 * the theme again from it. select from the theme menu simply delegates to applyTheme.
 */
package com.alvero.ui.appearance;

import com.alvero.ae.ai.button.UiBinding;
import com.alvero.ui.laf.button.ThemeLookAndFeel;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ae.theme.UiFontSettings;
import com.alvero.ae.theme.scale.Router;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.popup.FrameRegistry;
import com.alvero.ae.popup.PopupHost;
import com.alvero.support.Platform;
import com.alvero.support.ToolProcess;
import com.alvero.support.SystemProperties;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.IntPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.theme.ThemeSettings;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Manages the active UI theme: resolves the theme to apply at startup (from persisted
 * preference, or falling back to the OS dark/light mode), tracks the loaded UI fonts, applies
 * a given theme, and refreshes live {@link UiBinding} components.
 */
public final class ThemeManager implements ThemeSettings {

  @NotNull private final IntPreference themePreference;
  @NotNull private final Router scaleInfo;
  @NotNull private final IconSet themeContext;
  @NotNull private final UiFontSettings fontHolder = new UiFontSettings();
  @NotNull private final FrameRegistry themeTargets;

  public ThemeManager(
      @NotNull Router scaleInfo,
      @NotNull IconSet themeContext,
      @NotNull PreferenceStore parameters,
      @NotNull FrameRegistry themeTargets) {
    this.scaleInfo = scaleInfo;
    this.themeContext = themeContext;
    // findSavedTheme compares the stored value, -1 by default, against each HiDpi id; no match
    // sends resolveTheme to the OS theme.
    this.themePreference = new IntPreference(parameters, "theme", -1);
    this.themeTargets = themeTargets;

    // Called last so that every field is assigned before the fonts are loaded and the theme
    // applied.
    initialize();
  }

  /** The theme menu items' choice: the same as {@link #applyTheme}. */
  @Override
  public void select(@NotNull HiDpi theme) {
    applyTheme(theme);
  }

  /** Persists {@code theme} as the active theme, applies its fonts/look-and-feel, then refreshes. */
  public void applyTheme(@NotNull HiDpi theme) {
    // Persisting comes first because refreshComponents resolves the theme from this preference, so
    // the frames receive the theme just chosen.
    themePreference.setValue(theme.getId());
    HiDpi.setCurrent(theme);

    // Both fonts are resized by this factor; a 12 pt font at scale 1.5 becomes 18 pt.
    final float scale = (float) scaleInfo.getEffectiveScale();

    final Font primaryFont = fontHolder.getFont();
    final Font scaledPrimaryFont = primaryFont.deriveFont(primaryFont.getSize() * scale);
    Logger2.info("Scaled primary font=" + scaledPrimaryFont);

    final Font menuFont = fontHolder.getDefaultFont();
    final Font scaledMenuFont = menuFont.deriveFont(menuFont.getSize() * scale);
    Logger2.info("Scaled menu font=" + scaledMenuFont);

    // A new look-and-feel is built on each call so that it carries the freshly scaled fonts.
    final ThemeLookAndFeel lookAndFeel = new ThemeLookAndFeel(themeContext);

    lookAndFeel.setFont(scaledPrimaryFont);
    lookAndFeel.setMenuFont(scaledMenuFont);

    try {
      UIManager.setLookAndFeel(lookAndFeel);
    } catch (UnsupportedLookAndFeelException e) {
      Logger2.error("Cannot set LookAndFeel=" + lookAndFeel, e);
    }

    refreshComponents();
  }

  private void initialize() {
    Logger2.info("JVM UI scale enabled=" + scaleInfo.isScaleEnabled());

    Logger2.info("JVM UI scale=" + scaleInfo.getIntegerScale());
    Logger2.info("System UI scale=" + scaleInfo.getScaleFactor());
    Logger2.info("Font scale=" + scaleInfo.getEffectiveScale());

    // Loads the fonts that applyTheme reads and scales; applyTheme must not run before this.
    fontHolder.applyFonts();

    Logger2.info("Primary font=" + fontHolder.getFont());
    Logger2.info("Menu font=" + fontHolder.getDefaultFont());

    applyTheme(resolveTheme());

    // The font dump runs only when the yk.dumpFonts system property is true.
    if (SystemProperties.getBooleanProperty("yk.dumpFonts", false)) {
      dumpFonts();
    }
  }

  /** Returns the saved theme, or the OS dark/light theme when no preference is saved. */
  @NotNull
  public HiDpi resolveTheme() {
    final HiDpi saved = findSavedTheme();

    Logger2.info("Found theme=" + saved);

    if (saved == null) {
      final HiDpi defaultTheme = detectSystemTheme();

      Logger2.info("Fallback to default=" + defaultTheme);

      return defaultTheme;
    }

    return saved;
  }

  @NotNull
  private HiDpi detectSystemTheme() {
    // On macOS the global AppleInterfaceStyle default is read; output containing "dark" in any
    // case selects DARK, and anything else, null or empty output included, selects BRIGHT. Every
    // other platform gets BRIGHT.
    if (Platform.getCurrent().isMac()) {
      final String output =
          Strings.nullToEmpty(
                  new ToolProcess(
                          "defaults", "read", "-g", "AppleInterfaceStyle")
                      .collectOutput(true)
                      .executeOrError()
                      .getOutput())
              .toLowerCase();

      return output.contains("dark") ? HiDpi.DARK : HiDpi.BRIGHT;
    }

    return HiDpi.BRIGHT;
  }

  @Nullable2
  private HiDpi findSavedTheme() {
    final int storedValue = themePreference.getValue();

    for (HiDpi theme : HiDpi.values()) {
      if (theme.getId() == storedValue) {
        return theme;
      }
    }

    return null;
  }

  private void refreshComponents() {
    // Returns early unless a ThemeLookAndFeel is installed, because its defaults are pushed into
    // UIManager next.
    if (!(UIManager.getLookAndFeel() instanceof ThemeLookAndFeel lf)) {
      return;
    }

    lf.applyDefaults(UIManager.getDefaults());

    final HiDpi theme = resolveTheme();

    // Each registered frame gets the theme. Then each of its components re-reads its UI delegate,
    // and any UiBindings held for that component are refreshed.
    for (PopupHost pf : themeTargets.getFrames()) {
      pf.setAppearance(theme);

      SwingUtils2.forEachComponent(
          pf,
          c -> {
            c.updateUI();

            final ArrayList<UiBinding<?>> list = UiBinding.registry.peek(c);

            // A null result means the component has no bindings to refresh.
            if (list != null) {
              for (int i = 0, s = list.size(); i < s; i++) {
                list.get(i).refresh();
              }
            }
          });
    }
  }

  // Logs every available font, flagging those that cannot display basic letters and digits.
  private void dumpFonts() {
    Logger2.info("Getting fonts...");

    final StringBuilder sb = new StringBuilder();
    final Font[] arr = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

    Logger2.info("Font count=" + arr.length);

    for (Font f : arr) {
      // An exception from canDisplay is written inline and the font is still listed, so one
      // failing font does not stop the dump.
      try {
        if (!f.canDisplay('0')
            || !f.canDisplay('9')
            || !f.canDisplay('a')
            || !f.canDisplay('z')
            || !f.canDisplay('A')
            || !f.canDisplay('Z')) {
          sb.append("<bad> ");
        }
      } catch (Throwable e) {
        sb.append("Exception=").append(e.getMessage());
      }

      sb.append(f.toString());
      sb.append("\n");
    }

    Logger2.info(sb.toString());
  }
}
