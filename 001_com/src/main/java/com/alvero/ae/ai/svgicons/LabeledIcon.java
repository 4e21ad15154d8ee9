/*
 * Wraps another icon and carries a text string alongside it; painting and size pass straight
 * through to the wrapped icon, and the text is never drawn here, only returned by getText.
 */
package com.alvero.ae.ai.svgicons;

import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class LabeledIcon implements Icon {
    @NotNull
    private final Icon icon;
    @NotNull
    private final String text;

    public LabeledIcon(@NotNull Icon icon, @NotNull String text) {
        this.icon = icon;
        this.text = text;
    }

    @NotNull
    public String getText() {
        return this.text;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        this.icon.paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        return this.icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return this.icon.getIconHeight();
    }
}
