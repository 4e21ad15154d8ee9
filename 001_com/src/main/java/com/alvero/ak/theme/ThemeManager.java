/*
 * Loads the saved theme, builds a font-scaled look and feel, installs it, and refreshes every
 * registered frame. The constructor sets every field before calling logUiState, which initializes
 * the fonts and then calls applyTheme, so the fonts exist before they are read. applyTheme stores
 * the theme code and makes the theme current. It then scales the primary and menu fonts by the
 * effective UI scale, installs a FontLookAndFeel and walks each frame's components. currentTheme
 * uses the stored code, falling back to system detection when the code matches no theme.
 */
package com.alvero.ak.theme;

import com.alvero.laf.metal.ComponentBinding;
import com.alvero.laf.metal.FontLookAndFeel;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.frame.FrameRegistry;
import com.alvero.ui.frame.MainFrame;
import com.alvero.ui.style.FontManager;
import com.alvero.ui.style.HiDpiSupport;
import com.alvero.ui.style.scale.UiScaler;
import com.alvero.util2.CommandRunner;
import com.alvero.util2.log.Log;
import com.alvero.support.Platform;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.prefs.IntPref;
import com.alvero.registry.PreferenceStore;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeManager {
  @NotNull
  private final IntPref themeSetting;

  @NotNull
  private final UiScaler uiScale;

  @NotNull
  private final IconSet uiContext;

  @NotNull
  private final FontManager fonts;

  @NotNull
  private final FrameRegistry registry;

  public ThemeManager(
      @NotNull UiScaler uiScale,
      @NotNull IconSet uiContext,
      @NotNull PreferenceStore prefs,
      @NotNull FrameRegistry registry) {
    this.fonts = new FontManager();
    this.uiScale = uiScale;
    this.uiContext = uiContext;
    // -1 is the value when nothing has been stored; savedTheme then returns null unless some theme
    // uses that code, which sends currentTheme to detectSystemTheme.
    this.themeSetting = new IntPref(prefs, "theme", -1);
    this.registry = registry;
    // Must stay last, because it reaches applyTheme and refreshComponents, which read fonts,
    // uiScale, uiContext and registry.
    logUiState();
  }

  public void applyTheme(@NotNull HiDpiSupport theme) {
    // The code is stored before anything else, so refreshComponents later reads this same theme
    // back through currentTheme, even if installing the look and feel fails.
    themeSetting.set(theme.getCode());

    // Change theme
    HiDpiSupport.setCurrent(theme);

    // Change LAF
    float fontScale = (float) uiScale.getEffectiveScale();

    Font font = fonts.getFont();
    // deriveFont with a float sets the point size, so a 12pt font at effective scale 1.5 becomes
    // 18pt.
    Font scaledFont = font.deriveFont(font.getSize() * fontScale);
    Log.info("Scaled primary font=" + scaledFont);

    Font menuFont = fonts.getDefaultFont();
    Font scaledMenuFont = menuFont.deriveFont(menuFont.getSize() * fontScale);
    Log.info("Scaled menu font=" + scaledMenuFont);

    FontLookAndFeel laf = new FontLookAndFeel(uiContext);
    laf.setFont(scaledFont);
    laf.setMenuFont(scaledMenuFont);

    try {
      UIManager.setLookAndFeel(laf);
    } catch (UnsupportedLookAndFeelException e) {
      // A failure is only logged; refreshComponents then returns early if the installed look and
      // feel is not a FontLookAndFeel.
      Log.error("Cannot set LookAndFeel=" + laf, e);
    }

    // Change UI
    refreshComponents();
  }

  private void logUiState() {
    Log.info("JVM UI scale enabled=" + uiScale.isEnabled());
    Log.info("JVM UI scale=" + uiScale.getIntScale());
    Log.info("System UI scale=" + uiScale.getScale());
    Log.info("Font scale=" + uiScale.getEffectiveScale());
    fonts.initFonts();
    Log.info("Primary font=" + fonts.getFont());
    Log.info("Menu font=" + fonts.getDefaultFont());
    // Applies the theme during construction, so the UI is styled before any caller invokes
    // applyTheme.
    applyTheme(currentTheme());
    // The font dump runs only when the yk.dumpFonts system property is true.
    if (SystemProperties.getBoolean("yk.dumpFonts", false)) {
      dumpFonts();
    }
  }

  @NotNull
  public HiDpiSupport currentTheme() {
    HiDpiSupport theme = savedTheme();
    Log.info("Found theme=" + theme);
    if (theme == null) {
      // Nothing saved, use default for the OS
      theme = detectSystemTheme();
      Log.info("Fallback to default=" + theme);
    }
    return theme;
  }

  @NotNull
  private HiDpiSupport detectSystemTheme() {
    HiDpiSupport theme;
    if (Platform.current().isMac()) {
      // Read the system-wide interface style setting
      CommandRunner r = new CommandRunner("defaults", "read", "-g", "AppleInterfaceStyle")
          .setQuiet(true);
      // A null command output becomes empty text, so only output containing "dark" in any letter
      // case selects DARK; anything else gives BRIGHT.
      String output = StringUtils.nullToEmpty(r.run().output).toLowerCase();
      theme = output.contains("dark") ? HiDpiSupport.DARK : HiDpiSupport.BRIGHT;
    } else {
      theme = HiDpiSupport.BRIGHT;
    }
    return theme;
  }

  @Nullable
  private HiDpiSupport savedTheme() {
    int themeCode = themeSetting.get();

    // Linear scan of all themes; the first theme whose code equals the stored value wins.
    for (HiDpiSupport theme : HiDpiSupport.values()) {
      if (theme.getCode() == themeCode) {
        return theme;
      }
    }

    return null;
  }

  private void refreshComponents() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    if (!(laf instanceof FontLookAndFeel)) {
      return;
    }

    FontLookAndFeel fontLaf = (FontLookAndFeel) laf;
    UIDefaults uiDefaults = UIManager.getDefaults();
    // Installs component defaults into the shared UIDefaults before any component's updateUI, so
    // the new delegates pick them up.
    fontLaf.installComponents(uiDefaults);

    HiDpiSupport theme = currentTheme();
    for (MainFrame frame : registry.getFrames()) {
      frame.setAppearance(theme);

      SwingUtils.forEachJComponent(frame, component -> {
        // updateUI runs before the bindings refresh, so each binding works against the component's
        // new UI delegate.
        component.updateUI();

        ArrayList<ComponentBinding<?>> bindings = ComponentBinding.bindings.get(component);
        if (bindings != null) {
          for (int i = 0, size = bindings.size(); i < size; i++) {
            ComponentBinding b = bindings.get(i);
            b.refresh();
          }
        }
      });
    }
  }

  private void dumpFonts() {
    Log.info("Getting fonts...");
    StringBuilder sb = new StringBuilder();
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    Font[] fonts = env.getAllFonts();
    Log.info("Font count=" + fonts.length);
    for (Font font : fonts) {
      try {
        // A font that cannot display any one of these six characters is tagged "<bad>"; if
        // canDisplay throws, the exception message is recorded and the font is still listed.
        if (!font.canDisplay('0') || !font.canDisplay('9') || !font.canDisplay('a')
            || !font.canDisplay('z') || !font.canDisplay('A') || !font.canDisplay('Z')) {
          sb.append("<bad> ");
        }
      } catch (Throwable e) {
        sb.append("Exception=").append(e.getMessage());
      }
      sb.append(font.toString());
      sb.append("\n");
    }
    Log.info(sb.toString());
  }
}
