/*
 * Holds fixed panel metrics: the thicknesses are scaled once at construction, the gap and insets
 * are not scaled, and the panel background is read from the current Swing defaults on every call.
 */
package com.alvero.ak.ad.theme.base;

import com.alvero.ui.Dimens;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public final class PanelTheme extends ComponentInstaller {
  public final int gap = 2;

  public final int borderThickness = Dimens.scaled(1.0);
  public final int shadowThickness = Dimens.scaled(2.0);

  @NotNull
  public final Insets contentInsets = new Insets(2, 3, 2, 3);

  @NotNull
  public final Color getPanelBackground() {
    Color color = UIManager.getColor("Panel.background");
    if (color == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return color;
  }
}
