/*
 * Provides the selection colours. init builds the normal pair, derives the focus pair from its
 * brightColor, and points the selected colour at that same focus object, so getColor(true) and
 * getFocusColor() return one instance.
 */
package com.alvero.ak.ad.theme.base;

import com.alvero.ui.ThemeAwareColor;
import com.alvero.laf.metal.Theme;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class SelectionTheme extends ComponentInstaller {
  /**
   * Fields here are assigned only in init, which runs from the superclass constructor; having no
   * initializers keeps them from being reset after it.
   */
  protected ThemeAwareColor normalColor;

  @NotNull
  public Color getColor(boolean selected) {
    Color result = selected ? selectedColor : normalColor;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private Color selectedColor;

  @NotNull
  public Color getFocusColor() {
    Color result = focusColor;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  protected Color focusColor;

  protected boolean opaque;

  public final boolean isOpaque() {
    return opaque;
  }

  @Override
  public void init() {
    this.normalColor =
        new ThemeAwareColor(Theme.linkBlue, new Color(0x589DF6));
    // The focus pair is derived from normalColor, so normalColor must be assigned first.
    this.focusColor =
        new ThemeAwareColor(Theme.deriveRgb(this.normalColor.brightColor, 0.8, 0.8, 1.0), Theme.gray186);
    // Selected items use the focus color.
    this.selectedColor = this.focusColor;
  }
}
