package com.alvero.ui.laf.button;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Menus (menu bar entries and submenus). Opening the popup is Swing's basic behaviour; the colors,
 * font and border come from the "Menu." defaults that the theme installs.
 */
public final class MenuUi extends BasicMenuUI {
    /**
     * Swing looks this method up by reflection through the "MenuUI" class default. Each menu gets
     * its own delegate instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MenuUi();
    }
}
