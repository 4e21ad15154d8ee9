package com.alvero.ui.laf.button;

import com.alvero.ae.ai.button.SeparatorUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Separators inside popup menus: the theme's one-pixel separator line instead of Metal's two-tone
 * one.
 */
public final class PopupMenuSeparatorUI extends SeparatorUI {
    private static final PopupMenuSeparatorUI INSTANCE = new PopupMenuSeparatorUI();

    /**
     * Every separator shares this one instance, so the delegate must keep no per-component state.
     */
    public static ComponentUI createUI(JComponent c) {
        return INSTANCE;
    }
}
