/*
 * Holds four color pairs for button states (default, hover, pressed, disabled), filled from
 * ThemeColors by init, which the BaseTheme constructor calls.
 */
package com.alvero.ui.theme.laf;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DualColor;
import com.alvero.ae.ai.button.ThemeColors;

public class ButtonTheme extends BaseTheme {
    /**
     * These fields carry no initializers because init runs from the superclass constructor first;
     * adding one would replace the value init sets.
     */
    protected DualColor defaultColors;

    public DualColor hoverColors;
    public DualColor pressedColors;
    public DualColor disabledColors;

    @NotNull
    public final DualColor getDefaultColors() {
        return this.defaultColors;
    }

    @NotNull
    public final DualColor getHoverColors() {
        return this.hoverColors;
    }

    public final DualColor getPressedColors() {
        return this.pressedColors;
    }

    @NotNull
    public final DualColor getDisabledColors() {
        return this.disabledColors;
    }

    @Override
    public void init() {
        super.init();

        DualColor dualColor = new DualColor(ThemeColors.buttonBackground, ThemeColors.buttonBackgroundDark);
        this.defaultColors = dualColor;

        // The hover pair's second color is the same buttonBackground used as the first color of
        // the default and pressed pairs.
        DualColor dualColor2 = new DualColor(ThemeColors.buttonHover, ThemeColors.buttonBackground);
        this.hoverColors = dualColor2;

        this.pressedColors = new DualColor(ThemeColors.buttonBackground, ThemeColors.pressedBackground);

        DualColor position = new DualColor(ThemeColors.disabledBackground, ThemeColors.mutedBackground);
        this.disabledColors = position;
    }
}
