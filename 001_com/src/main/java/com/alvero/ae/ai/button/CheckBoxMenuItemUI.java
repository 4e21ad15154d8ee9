/*
 * Check-box menu-item UI that reuses BasicMenuItemUi and changes only the property prefix it
 * reports.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public final class CheckBoxMenuItemUI extends BasicMenuItemUi {
    /**
     * Each menu item gets its own instance, and the cast requires a JMenuItem.
     */
    public static ComponentUI createUI(@NotNull JComponent c) {
        return new CheckBoxMenuItemUI((JMenuItem) c);
    }

    public CheckBoxMenuItemUI(@NotNull JMenuItem menuItem) {
        super(menuItem);
    }

    @Override
    protected String getPropertyPrefix() {
        return "CheckBoxMenuItem";
    }
}
