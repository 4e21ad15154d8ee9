/*
 * Spacing values for menus, with the two gaps scaled through DpiScale and the icon-text gap and
 * margin in raw pixels, plus a background color taken from UIManager.
 */
package com.alvero.ui.theme.laf;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.UIManager;

public class MenuTheme extends BaseTheme {
    public final int iconTextGap = 2;
    public final int innerGap = DpiScale.scaleToCellWidth(1.0);
    public final int outerGap = DpiScale.scaleToCellWidth(2.0);
    @NotNull
    public final Insets margin = new Insets(2, 3, 2, 3);

    @NotNull
    public final Color getBackgroundColor() {
        // Read on every call, so it follows whichever look and feel has installed the
        // Panel.background key.
        Color panelColor = UIManager.getColor("Panel.background");
        return panelColor;
    }
}
