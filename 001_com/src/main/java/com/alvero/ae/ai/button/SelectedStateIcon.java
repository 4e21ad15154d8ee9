/*
 * Paints one of two icons depending on whether the button it is painted on is selected.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

/**
 * An icon that supports different kinds of graphics depending on whether the component is selected or not.
 */
public final class SelectedStateIcon implements Icon, UIResource {

    @NotNull
    private final Icon selectedIcon;
    @NotNull
    private final Icon unselectedIcon;

    public SelectedStateIcon(@NotNull Icon selectedIcon, @NotNull Icon unselectedIcon) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public void paintIcon(@NotNull Component c, @NotNull Graphics g, int x, int y) {
        // The component must be an AbstractButton, or the cast fails.
        final AbstractButton button = (AbstractButton) c;
        (button.isSelected() ? selectedIcon : unselectedIcon).paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        // Both dimensions come from the selected icon only, so the layout size never changes when
        // the selection state switches.
        return selectedIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return selectedIcon.getIconHeight();
    }
}
