/*
 * A menu item look for radio menu items: createUI wraps the component as a JMenuItem, and
 * everything except the property prefix is left to BasicMenuItemUi.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public final class RadioMenuItemUI extends BasicMenuItemUi {
    public static ComponentUI createUI(@NotNull JComponent b) {
        return new RadioMenuItemUI((JMenuItem) b);
    }

    public RadioMenuItemUI(@NotNull JMenuItem menuItem) {
        super(menuItem);
    }

    // prefix of the UIManager keys
    @Override
    protected String getPropertyPrefix() {
        return "RadioButtonMenuItem";
    }
}
