/*
 * Geometry and color constants for text fields. Since init is not overridden, every value comes
 * from a field initializer, and those run after the BaseTheme constructor. Sizes given through
 * DpiScale follow the display scale, while padding, minWidth and minHeight are raw pixels.
 */
package com.alvero.ui.theme.laf;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;
import com.alvero.ui.DualColor;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.plaf.ColorUIResource;

public class TextFieldTheme extends BaseTheme {
    @NotNull
    public final DualColor backgroundColors = new DualColor(new Color(246, 246, 248), new Color(71, 74, 75));
    @NotNull
    public final DualColor borderColors = new DualColor(ThemeColors.fieldBorder, new Color(202, 202, 202));

    @NotNull
    public final DualColor outlineColors = new DualColor(ThemeColors.fieldOutline, new Color(161, 161, 161));

    @NotNull
    public TextStyle getOutlineBorder() {
        // Builds a new TextStyle on each call from the outline pair with the default style.
        return new TextStyle(outlineColors, TextStyle.STYLE_DEFAULT);
    }

    @NotNull
    public final Insets padding = new Insets(0, 16, 0, 16);
    public final int minWidth = 16;

    public final int minHeight = 16;

    public final int borderWidth = DpiScale.scaleToCellWidth(1.0);
    public final int borderThickness = DpiScale.scaleToCellWidth(1.0);

    /**
     * Each half value is its own scaleToCellWidth(0.5) call, not half of the scaled full value, so
     * the two are not tied by arithmetic.
     */
    public final int halfBorderWidth = DpiScale.scaleToCellWidth(0.5);

    public final int halfBorderThickness = DpiScale.scaleToCellWidth(0.5);
    public final int focusWidth = DpiScale.scaleToCellWidth(1.0);
    public final int halfFocusWidth = DpiScale.scaleToCellWidth(0.5);
    public final int innerGap = DpiScale.scaleToCellWidth(0.5);
    @NotNull
    public final ColorUIResource selectionColor = ThemeColors.selectionBackground;

    @NotNull
    public final DualColor textColors = new DualColor(ThemeColors.textForeground, ThemeColors.textForegroundDark);
    @NotNull
    public final DualColor font = ThemeColors.fontColors;
    @NotNull
    public final DualColor shadowColors = new DualColor(new Color(0, 0, 0, 25), new Color(255, 255, 255, 25));

    @NotNull
    public final DualColor highlightColors = new DualColor(ThemeColors.mutedBackground, ThemeColors.highlightDark);
    public final int shadowSize = DpiScale.scaleToCellWidth(0.25);
    public final int arcSize = DpiScale.scaleToCellWidth(0.25);
    @NotNull
    public final DualColor selectedColors = new DualColor(ThemeColors.pressedBackground, ThemeColors.buttonBackgroundDark);
}
