/*
 * A Metal look and feel that points Swing's UI keys at custom delegate classes, fills the font
 * keys with two fonts (one for controls, one for menus), and then runs the theme's component
 * installers. The fonts are read only when defaults are built, in initComponentDefaults, so
 * setFont and setMenuFont affect only tables built after they are called. The order is: Metal's
 * defaults, then these font keys, then the installers. Any installer can therefore override a font
 * set here.
 */
package com.alvero.laf.metal;

import com.alvero.AgentSettings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.FontKeys;
import com.alvero.ui.IconSet;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ak.ad.theme.base.ComponentInstaller;
import com.alvero.ae.ai.button.BasicMenuItemUi;
import com.alvero.ae.ai.button.PasswordFieldUI;
import com.alvero.ae.ai.button.ProgressBarUI;
import com.alvero.ui.laf.button.MenuUi;
import com.alvero.ui.laf.button.PopupMenuSeparatorUI;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.jetbrains.annotations.NotNull;

public final class FontLookAndFeel extends MetalLookAndFeel {
  @NotNull
  private final IconSet settings;

  /**
   * Starts as whatever Label.font the UIManager holds when the instance is created, converted to a
   * FontUIResource.
   */
  @NotNull
  private FontUIResource controlFont = ComponentUtils.toUiFont(UIManager.getFont("Label.font"));
  /**
   * Starts as the same object as controlFont, but setFont does not update it. After only setFont,
   * menus keep the font the instance started with until setMenuFont is called.
   */
  @NotNull
  private FontUIResource menuFont = controlFont;

  public FontLookAndFeel(@NotNull IconSet settings) {
    this.settings = settings;
  }

  /**
   * A UIDefaults table that is already built keeps the old font. Only tables built afterwards pick
   * this one up.
   */
  public void setFont(@NotNull Font font) {
    controlFont = ComponentUtils.toUiFont(font);
  }

  public void setMenuFont(@NotNull Font font) {
    menuFont = ComponentUtils.toUiFont(font);
  }

  @Override
  protected void initClassDefaults(UIDefaults defaults) {
    super.initClassDefaults(defaults);

    // ButtonUi serves both buttons and toggle buttons (see ToggleButtonUI), and TextFieldUi serves
    // both plain and formatted text fields.
    defaults.put("ButtonUI", ButtonUi.class.getName());
    defaults.put("CheckBoxMenuItemUI", CheckBoxMenuItemUI.class.getName());
    defaults.put("CheckBoxUI", CheckBoxUI.class.getName());
    defaults.put("ComboBoxUI", ComboBoxUI.class.getName());
    defaults.put("FileChooserUI", FileChooserUI2.class.getName());
    defaults.put("FormattedTextFieldUI", TextFieldUi.class.getName());
    defaults.put("MenuItemUI", BasicMenuItemUi.class.getName());
    defaults.put("MenuUI", MenuUi.class.getName());
    // Only on macOS is the Metal menu bar delegate replaced. The Aqua class is given by name as a
    // string, so this code has no compile-time link to it.
    if (AgentSettings.isMacOS) {
      defaults.put("MenuBarUI", "com.apple.laf.AquaMenuBarUI");
    }
    defaults.put("PasswordFieldUI", PasswordFieldUI.class.getName());
    defaults.put("PopupMenuSeparatorUI", PopupMenuSeparatorUI.class.getName());
    defaults.put("ProgressBarUI", ProgressBarUI.class.getName());
    defaults.put("RadioButtonMenuItemUI", RadioButtonMenuItemUi.class.getName());
    defaults.put("RadioButtonUI", RadioButtonUi.class.getName());
    defaults.put("ScrollBarUI", ScrollBarUi.class.getName());
    defaults.put("ScrollPaneUI", ScrollPaneUi.class.getName());
    defaults.put("SeparatorUI", SeparatorUi.class.getName());
    defaults.put("SliderUI", SliderUi.class.getName());
    defaults.put("SpinnerUI", SpinnerUi.class.getName());
    defaults.put("TabbedPaneUI", TabbedPaneUi.class.getName());
    defaults.put("TableUI", TableUi.class.getName());
    defaults.put("TableHeaderUI", TableHeaderUi.class.getName());
    defaults.put("ToggleButtonUI", ButtonUi.class.getName());
    defaults.put("TextFieldUI", TextFieldUi.class.getName());
    defaults.put("TreeUI", TreeUi.class.getName());
  }

  private void installFontDefaults(@NotNull UIDefaults defaults) {
    defaults.put("Button.font", controlFont);
    defaults.put("CheckBox.font", controlFont);
    // The check box and radio menu items use menuFont unchanged for accelerators, while MenuItem's
    // accelerator font is derived from menuFont through FontDerivation.
    defaults.put("CheckBoxMenuItem.acceleratorFont", menuFont);
    defaults.put("CheckBoxMenuItem.font", menuFont);
    defaults.put("ComboBox.font", controlFont);
    defaults.put("Label.font", controlFont);
    defaults.put("List.font", controlFont);
    defaults.put("Menu.font", menuFont);
    defaults.put("MenuItem.acceleratorFont", FontDerivation.derive(menuFont, FontKeys.ACCELERATOR));
    defaults.put("MenuItem.font", menuFont);
    defaults.put("Panel.font", controlFont);
    defaults.put("ProgressBar.font", controlFont);
    defaults.put("RadioButton.font", controlFont);
    defaults.put("RadioButtonMenuItem.acceleratorFont", menuFont);
    defaults.put("RadioButtonMenuItem.font", menuFont);
    defaults.put("ScrollPane.font", controlFont);
    defaults.put("Spinner.font", controlFont);
    defaults.put("TabbedPane.font", controlFont);
    defaults.put("Table.font", controlFont);
    defaults.put("TableHeader.font", controlFont);
    defaults.put("TextArea.font", controlFont);
    defaults.put("TextField.font", controlFont);
    defaults.put("TextPane.font", controlFont);
    defaults.put("TitledBorder.font", controlFont);
    defaults.put("ToggleButton.font", controlFont);
    defaults.put("ToolTip.font", controlFont);
    defaults.put("Tree.font", controlFont);
    defaults.put("Viewport.font", controlFont);
  }

  @Override
  protected void initComponentDefaults(UIDefaults defaults) {
    super.initComponentDefaults(defaults);

    // These two keys go into UIManager's active defaults, which is a different table from the one
    // being filled. Lookups through UIManager therefore return these fonts even before the new
    // table is installed. The same keys are written into defaults again below.
    UIManager.getDefaults().put("Label.font", controlFont);
    UIManager.getDefaults().put("MenuItem.font", menuFont);

    // Fonts are written after super so they replace Metal's. Installers run last so their entries
    // win over both.
    installFontDefaults(defaults);
    installComponents(defaults);
  }

  public void installComponents(@NotNull UIDefaults defaults) {
    ComponentInstaller[] installers = Theme.installers();
    // every installer is initialized before any of them writes its defaults
    for (ComponentInstaller installer : installers) {
      installer.init();
    }

    for (ComponentInstaller installer : installers) {
      // Every installer writes into the same defaults table with the same icon set. Where two
      // installers set the same key, the one later in the array wins.
      installer.install(defaults, settings);
    }
  }

  @Override
  public Icon getDisabledIcon(JComponent component, Icon icon) {
    // ImageSet icons supply their own disabled variant. Any other icon falls back to the inherited
    // behaviour.
    if (icon instanceof ImageSet) {
      return ((ImageSet) icon).disabledIcon();
    }
    return super.getDisabledIcon(component, icon);
  }
}
