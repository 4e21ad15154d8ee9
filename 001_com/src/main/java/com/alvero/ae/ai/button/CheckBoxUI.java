/*
 * Check-box UI built on RadioButtonUI that swaps in the themed check-box icon from the shared
 * palette and paints no focus indicator.
 */
package com.alvero.ae.ai.button;

import java.awt.Graphics;
import java.awt.Rectangle;

import com.alvero.annotations.NotNull;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public final class CheckBoxUI extends RadioButtonUI {
    private CheckBoxUI(@NotNull AbstractButton b) {
        super(b);
    }

    public static ComponentUI createUI(@NotNull JComponent c) {
        // The cast throws ClassCastException for a component that is not an AbstractButton.
        return new CheckBoxUI((AbstractButton) c);
    }

    @Override
    public String getPropertyPrefix() {
        return "CheckBox.";
    }

    @Override
    public void installDefaults(@NotNull AbstractButton b) {
        super.installDefaults(b);
        // This is assigned after super.installDefaults, so it replaces whatever icon the parent
        // installed.
        icon = ThemeColors.checkBoxPalette.checkBoxIcon;
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        // no focus painting
    }
}
