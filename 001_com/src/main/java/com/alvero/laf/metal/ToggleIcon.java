/*
 * Shows one of two icons depending on whether the painted button is selected. It is marked as a
 * UIResource, so Swing treats it as a look-and-feel default that may be replaced.
 */
package com.alvero.laf.metal;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public final class ToggleIcon implements Icon, UIResource {
    
    @NotNull
    private final Icon selectedIcon;
    
    @NotNull
    private final Icon unselectedIcon;
    
    public ToggleIcon(@NotNull Icon selectedIcon, @NotNull Icon unselectedIcon) {
        if (selectedIcon == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (unselectedIcon == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }
    
    /**
     * Painting requires an AbstractButton; any other component throws ClassCastException.
     */
    @Override
    public void paintIcon(@NotNull Component c, @NotNull Graphics g, int x, int y) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (g == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        (((AbstractButton)c).isSelected()? selectedIcon : unselectedIcon).paintIcon(c, g, x, y);
    }
    
    @Override
    public int getIconWidth() {
        // Size always comes from the selected icon, so layout reserves that size even while the
        // unselected icon is shown.
        return selectedIcon.getIconWidth();
    }
    
    @Override
    public int getIconHeight() {
        return selectedIcon.getIconHeight();
    }
}
