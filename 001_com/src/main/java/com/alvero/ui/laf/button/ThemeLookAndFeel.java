package com.alvero.ui.laf.button;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.FontKeys;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.button.theme.ThemePart;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.ae.ai.button.ArrowSpinnerUI;
import com.alvero.ae.ai.button.BasicMenuItemUi;
import com.alvero.ae.ai.button.CheckBoxMenuItemUI;
import com.alvero.ae.ai.button.CheckBoxUI;
import com.alvero.ae.ai.button.CustomComboBoxUI;
import com.alvero.ae.ai.button.PasswordFieldUI;
import com.alvero.ae.ai.button.ProgressBarUI;
import com.alvero.ae.ai.button.RadioButtonUI;
import com.alvero.ae.ai.button.RadioMenuItemUI;
import com.alvero.ae.ai.button.ScrollBarThumbUI;
import com.alvero.ae.ai.button.SeparatorUI;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.ThemedTabbedPaneUI;
import com.alvero.ae.ai.button.ThemedTableHeaderUI;
import com.alvero.ae.ai.button.ThemedTableUI;
import com.alvero.ae.ai.button.ThemedTextFieldUI;
import com.alvero.ae.ai.button.ThemedTreeUI;
import com.alvero.laf.metal.SliderUi;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Metal look and feel with the app's own UI delegates, fonts and theme colors. Call setFont and
 * setMenuFont before the look and feel is installed, because the fonts are copied into the
 * defaults table only during initComponentDefaults.
 */
public final class ThemeLookAndFeel extends MetalLookAndFeel {
    @NotNull
    private final IconSet iconSet;
    /**
     * Starts as the current Label.font. Set on construction, so it follows whatever look and feel
     * was active before this one.
     */
    @NotNull private FontUIResource baseFont = SwingUtils.toFontUIResource(UIManager.getFont("Label.font"));
    /**
     * Same font object as baseFont until setMenuFont is called. A later setFont does not change
     * the menu font.
     */
    @NotNull private FontUIResource menuFont = baseFont;

  /**
   * The icon set is handed to every theme part each time the theme parts are applied.
   */
  public ThemeLookAndFeel(@NotNull final IconSet iconSet) {
    this.iconSet = iconSet;
  }

  /**
   * Takes effect only if called before initComponentDefaults runs. It leaves menuFont as it is.
   */
  public void setFont(@NotNull final Font font) {
    baseFont = SwingUtils.toFontUIResource(font);
  }

  /**
   * Takes effect only if called before initComponentDefaults runs.
   */
  public void setMenuFont(@NotNull final Font font) {
    menuFont = SwingUtils.toFontUIResource(font);
  }

  @Override
  protected void initClassDefaults(final UIDefaults table) {
    // The superclass runs first, so each put below replaces Metal's delegate for the same key.
    super.initClassDefaults(table);

    // Plain and toggle buttons both map to AnimatedButtonUI, so the two share painting.
    table.put("ButtonUI", AnimatedButtonUI.class.getName());
    table.put("CheckBoxMenuItemUI", CheckBoxMenuItemUI.class.getName());
    table.put("CheckBoxUI", CheckBoxUI.class.getName());
    table.put("ComboBoxUI", CustomComboBoxUI.class.getName());
    table.put("FileChooserUI", com.alvero.ae.ai.button.FileChooserUI.class.getName());
    // Formatted text fields reuse the plain text field delegate.
    table.put("FormattedTextFieldUI", ThemedTextFieldUI.class.getName());
    table.put("MenuItemUI", BasicMenuItemUi.class.getName());
    table.put("MenuUI", MenuUi.class.getName());
    // On macOS the menu bar uses the Aqua UI class, referenced by name; on every other platform the
    // Metal menu bar delegate stays.
    if (ProfilerConfig.isMacOs) {
      // A class name string rather than a class literal, so the class is resolved only when Swing
      // loads the delegate.
      table.put("MenuBarUI", "com.apple.laf.AquaMenuBarUI");
    }
    table.put("PasswordFieldUI", PasswordFieldUI.class.getName());
    table.put("PopupMenuSeparatorUI", com.alvero.ui.laf.button.PopupMenuSeparatorUI.class.getName());
    table.put("ProgressBarUI", ProgressBarUI.class.getName());
    table.put("RadioButtonMenuItemUI", RadioMenuItemUI.class.getName());
    table.put("RadioButtonUI", RadioButtonUI.class.getName());
    table.put("ScrollBarUI", ScrollBarThumbUI.class.getName());
    table.put("ScrollPaneUI", com.alvero.ae.ai.button.ScrollPaneUI.class.getName());
    table.put("SeparatorUI", SeparatorUI.class.getName());
    table.put("SliderUI", SliderUi.class.getName());
    table.put("SpinnerUI", ArrowSpinnerUI.class.getName());
    table.put("TabbedPaneUI", ThemedTabbedPaneUI.class.getName());
    table.put("TableUI", ThemedTableUI.class.getName());
    table.put("TableHeaderUI", ThemedTableHeaderUI.class.getName());
    table.put("ToggleButtonUI", AnimatedButtonUI.class.getName());
    table.put("TextFieldUI", ThemedTextFieldUI.class.getName());
    table.put("TreeUI", ThemedTreeUI.class.getName());
  }

  /**
   * Menu keys take menuFont and all other keys take baseFont. One FontUIResource object is shared
   * by all keys that use the same font.
   */
  private void installFonts(@NotNull final UIDefaults table) {
    table.put("Button.font", baseFont);
    table.put("CheckBox.font", baseFont);
    table.put("CheckBoxMenuItem.acceleratorFont", menuFont);
    table.put("CheckBoxMenuItem.font", menuFont);
    table.put("ComboBox.font", baseFont);
    table.put("Label.font", baseFont);
    table.put("List.font", baseFont);
    table.put("Menu.font", menuFont);
    // The only derived font here; every other menu key takes menuFont unchanged.
    table.put("MenuItem.acceleratorFont", FontDerivation.derive(menuFont, FontKeys.ACCELERATOR));
    table.put("MenuItem.font", menuFont);
    table.put("Panel.font", baseFont);
    table.put("ProgressBar.font", baseFont);
    table.put("RadioButton.font", baseFont);
    table.put("RadioButtonMenuItem.acceleratorFont", menuFont);
    table.put("RadioButtonMenuItem.font", menuFont);
    table.put("ScrollPane.font", baseFont);
    table.put("Spinner.font", baseFont);
    table.put("TabbedPane.font", baseFont);
    table.put("Table.font", baseFont);
    table.put("TableHeader.font", baseFont);
    table.put("TextArea.font", baseFont);
    table.put("TextField.font", baseFont);
    table.put("TextPane.font", baseFont);
    table.put("TitledBorder.font", baseFont);
    table.put("ToggleButton.font", baseFont);
    table.put("ToolTip.font", baseFont);
    table.put("Tree.font", baseFont);
    table.put("Viewport.font", baseFont);
  }

  @Override
  protected void initComponentDefaults(final UIDefaults table) {
    // Runs after the superclass so these fonts and theme values overwrite Metal's defaults for the
    // same keys.
    super.initComponentDefaults(table);


    // These two also go into the global UIManager defaults, not only into the table being built.
    UIManager.getDefaults().put("Label.font", baseFont);
    // A ThemeLookAndFeel constructed after this starts its baseFont from the Label.font written
    // above.
    UIManager.getDefaults().put("MenuItem.font", menuFont);

    // Fonts go in before the theme parts, so a theme part that writes a font key overrides the
    // value set here.
    installFonts(table);

    installThemeParts(table);
  }

    /**
     * Reapplies only the theme parts. The fonts and the UI class mappings are left unchanged.
     */
    public void applyDefaults(@NotNull final UIDefaults table) {
        installThemeParts(table);
    }

    /**
     * Public so the theme can be applied to a table again without rebuilding the whole look and
     * feel.
     */
    public void installThemeParts(@NotNull final UIDefaults table) {
        // init runs on every part each time this method is called, including calls through
        // applyDefaults.
        final ThemePart[] themeParts = ThemeColors.allPalettes();
        // every part is initialized before any of them is applied
        for (final ThemePart themePart : themeParts) {
            themePart.init();
        }
        for (final ThemePart themePart : themeParts) {
            themePart.applyTo(table, iconSet);
        }
    }

  /**
   * HiDpiIcon supplies its own disabled variant. Any other icon falls back to Metal's greyed
   * version.
   */
  @Override
  public Icon getDisabledIcon(final JComponent component, final Icon icon) {
    if (icon instanceof HiDpiIcon) {
      return ((HiDpiIcon) icon).getDisabledVariant();
    }
    return super.getDisabledIcon(component, icon);
  }
}
