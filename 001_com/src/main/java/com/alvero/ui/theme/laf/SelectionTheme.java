/*
 * Selection and focus colors, set by init when the BaseTheme constructor runs, since none of the
 * fields have initializers.
 */
package com.alvero.ui.theme.laf;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DualColor;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;

public class SelectionTheme extends BaseTheme {
    protected DualColor normalColor;
    private Color selectedColor;
    protected Color focusColor;
    /**
     * Not set by init, so it keeps Java's default of false unless a subclass assigns it.
     */
    protected boolean focusable;

    @NotNull
    public Color getColor(boolean selected) {
        // Both values are DualColor objects, so the Color returned is a DualColor seen through the
        // Color type.
        Color color = selected
                ? selectedColor
                : normalColor;
        return color;
    }

    @NotNull
    public Color getFocusColor() {
        return this.focusColor;
    }

    public final boolean isFocusable() {
        return this.focusable;
    }

    @Override
    public void init() {
        DualColor dualColor = new DualColor(ThemeColors.selectionColor, new Color(88, 157, 246));
        this.normalColor = dualColor;

        // One derived pair, built from the bright half of the normal pair with factors 0.8, 0.8
        // and 1.0, is stored in both focusColor and selectedColor, so focus and selection share
        // one object.
        DualColor brightness = new DualColor(ThemeColors.scale(dualColor.bright, 0.8, 0.8, 1.0), ThemeColors.focusDark);
        this.focusColor = brightness;
        this.selectedColor = brightness;
    }
}
