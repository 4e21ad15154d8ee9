/*
 * JLabel that uses the base font and the theme's label colour.
 */
package com.alvero.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;

import com.alvero.laf.metal.Theme;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StyledLabel extends JLabel {
    public StyledLabel() {
        this("");
    }

    public StyledLabel(@NotNull String text) {
        this(text, null);
    }

    public StyledLabel(@NotNull String text, @Nullable Icon icon) {
        super(text, icon, SwingConstants.LEADING);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        setFont(FontDerivation.getFontFor(FontKeys.BASE));
        // updateUI runs from the JLabel constructor and on look-and-feel changes; the theme colour
        // replaces only a UIResource foreground, so a colour set by code is kept.
        if (getForeground() instanceof ColorUIResource) {
            setForeground(Theme.labelTheme.foreground);
        }
    }
}
