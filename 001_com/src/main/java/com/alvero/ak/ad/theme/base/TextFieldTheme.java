/*
 * Collects text field metrics and colour pairs as final fields set by initializers, which run
 * after the ComponentInstaller constructor because this class does not override init. Scaled sizes
 * come from Dimens.scaled once per instance, so a later scale change needs a new instance.
 */
package com.alvero.ak.ad.theme.base;

import com.alvero.ui.Dimens;
import com.alvero.ui.Style;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.laf.metal.Theme;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.plaf.ColorUIResource;

import org.jetbrains.annotations.NotNull;

public final class TextFieldTheme extends ComponentInstaller {
  @NotNull
  public final ThemeAwareColor background = new ThemeAwareColor(
      new Color(246, 246, 248),
      new Color(71, 74, 75));

  @NotNull
  public final ThemeAwareColor border = new ThemeAwareColor(Theme.textPair, new Color(202, 202, 202));

  @NotNull
  public final ThemeAwareColor disabledBorder = new ThemeAwareColor(Theme.mutedGray, new Color(161, 161, 161));

  /**
   * Builds a new Style from disabledBorder on every call, so callers never share an instance.
   */
  @NotNull
  public Style createBorder() {
    return new Style(this.disabledBorder, Style.STYLE_PLAIN);
  }

  /**
   * Padding, minimum sizes and icon size are raw pixel counts, unlike the Dimens.scaled fields.
   */
  @NotNull
  public final Insets padding = new Insets(0, 16, 0, 16);

  public final int minWidth = 16;

  public final int minHeight = 16;

  /** Width of the icon slot in a tab; the icon is centred in it. */
  public final int iconSize = 16;

  public final int borderThickness = Dimens.scaled(1.0);

  public final int focusThickness = Dimens.scaled(1.0);

  public final int thinBorder = Dimens.scaled(0.5);

  public final int thinFocus = Dimens.scaled(0.5);

  public final int arcSize = Dimens.scaled(1.0);

  public final int separatorThickness = Dimens.scaled(0.5);

  public final int shadowThickness = Dimens.scaled(0.5);

  /**
   * As a ColorUIResource, this is a value that Swing look-and-feel code may replace when defaults
   * are reinstalled.
   */
  @NotNull
  public final ColorUIResource borderColor = Theme.bluePair;

  @NotNull
  public final ThemeAwareColor hoverColors = new ThemeAwareColor(Theme.palePair, Theme.gray233);

  @NotNull
  public final ThemeAwareColor pressedColors = Theme.labelPair;

  /**
   * Both shadow colours use alpha 25 of 255, about ten percent opacity: black in the first colour
   * and white in the second.
   */
  @NotNull
  public final ThemeAwareColor shadowColors = new ThemeAwareColor(new Color(0, 0, 0, 25), new Color(255, 255, 255, 25));

  @NotNull
  public final ThemeAwareColor selectionColors = new ThemeAwareColor(Theme.gray210, Theme.gray90);

  public final int iconGap = Dimens.scaled(0.25);

  public final int iconInset = Dimens.scaled(0.25);

  @NotNull
  public final ThemeAwareColor caretColors = new ThemeAwareColor(Theme.gray150, Theme.gray110);
}
