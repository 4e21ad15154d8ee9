/*
 * Supplies the button colour pairs for the hover, pressed, focus and disabled states. The pairs
 * are created in init, which the ComponentInstaller constructor calls, and are read through the
 * getters. The three checked getters throw IllegalStateException when their field is null, for
 * example when a subclass overrides init without calling this version.
 */
package com.alvero.ak.ad.theme.base;

import com.alvero.ui.ThemeAwareColor;
import com.alvero.laf.metal.Theme;

import org.jetbrains.annotations.NotNull;

public class ButtonTheme extends ComponentInstaller {
  /**
   * These fields have no initializers, so the values init writes during the superclass constructor
   * are not reset afterwards; giving any of them an initializer would overwrite what init stored.
   */
  protected ThemeAwareColor hoverColors;

  public ThemeAwareColor pressedColors;

  public ThemeAwareColor focusColors;

  public ThemeAwareColor disabledColors;

  @NotNull
  public final ThemeAwareColor getHoverColors() {
    ThemeAwareColor hoverColors = this.hoverColors;
    if (hoverColors == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return hoverColors;
  }

  @NotNull
  public final ThemeAwareColor getPressedColors() {
    ThemeAwareColor pressedColors = this.pressedColors;
    if (pressedColors == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return pressedColors;
  }

  public final ThemeAwareColor getFocusColors() {
    return focusColors;
  }

  @NotNull
  public final ThemeAwareColor getDisabledColors() {
    ThemeAwareColor disabledColors = this.disabledColors;
    if (disabledColors == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return disabledColors;
  }

  @Override
  public void init() {
    super.init();

    this.hoverColors =
        new ThemeAwareColor(Theme.gray132, Theme.gray110);

    this.pressedColors =
        new ThemeAwareColor(Theme.gray72, Theme.gray132);

    this.focusColors =
        new ThemeAwareColor(Theme.gray132, Theme.gray150);

    this.disabledColors =
        new ThemeAwareColor(Theme.gray40, Theme.gray210);

  }
}
