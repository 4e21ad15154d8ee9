/*
 * A Metal radio button look whose colors follow mouse hover. The constructor binds three color
 * tweens to one Animator that repaints the button. A mouse listener switches the animator on when
 * the pointer enters and off when it leaves; installUI adds this listener and uninstallUI removes
 * it. RadioButtonIcon reads the three colors through the protected getters while painting.
 * installDefaults enables rollover and sets the icon-text gap, and uninstallDefaults disables
 * rollover again.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public class RadioButtonUI extends MetalRadioButtonUI {
    @NotNull
    private final AbstractButton button;

    /**
     * Shared by all three tweens, so a single hover change moves every color together.
     */
    @NotNull
    private final Animator hoverState;

    @NotNull
    private final ColorTween normalColors;
    @NotNull
    private final ColorTween hoverColors;
    @NotNull
    private final ColorTween pressedColors;

    protected final Color getNormalColor() {
        return normalColors.getColor();
    }

    protected final Color getHoverColor() {
        return hoverColors.getColor();
    }

    protected final Color getPressedColor() {
        return pressedColors.getColor();
    }

    @Override
    protected final void paintFocus(Graphics g, Rectangle t, Dimension d) {
        // no focus rendering
    }

    @NotNull
    private final MouseListener mouseListener;

    protected RadioButtonUI(@NotNull AbstractButton b) {
        this.button = b;

        // Repaints the whole button, because RadioButtonIcon draws with the colors these tweens
        // produce.
        this.hoverState = new Animator(button) {
            @Override
            public void requestRepaint() {
                RadioButtonUI.this.button.repaint();
            }
        };

        ThemeColors.CheckBoxPalette p = ThemeColors.checkBoxPalette;

        // Each tween pairs two palette colors with the shared hover animator.
        this.normalColors = new ColorTween(hoverState, p.checkBoxBorderColor, p.checkBoxCheckColor);
        this.hoverColors = new ColorTween(hoverState, p.checkBoxHoverColor, p.checkBoxHoverDotColor);
        this.pressedColors = new ColorTween(hoverState, p.checkBoxPressedColor, p.checkBoxPressedDotColor);

        mouseListener = new MouseAdapter() {
            @Override
            public void mouseEntered(@NotNull MouseEvent e) {
                // Entering a disabled button does not start hover. mouseExited has no such check,
                // so a hover that began before the button was disabled is still cleared.
                if (!button.isEnabled())
                    return;

                hoverState.setActive(true);
            }

            @Override
            public void mouseExited(@NotNull MouseEvent e) {
                hoverState.setActive(false);
            }
        };
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The listener goes on the button passed to the constructor rather than on c; because
        // createUI builds a new UI per component, the two are the same object.
        button.addMouseListener(mouseListener);
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Removed before the superclass uninstall, the reverse of the order in installUI.
        button.removeMouseListener(mouseListener);
        super.uninstallUI(c);
    }

    public static ComponentUI createUI(@NotNull JComponent b) {
        return new RadioButtonUI((AbstractButton) b);
    }

    @Override
    public void installDefaults(@NotNull AbstractButton b) {
        super.installDefaults(b);
        b.setRolloverEnabled(true);
        // The gap is half the current DPI unit, read once at install time.
        b.setIconTextGap(DpiScale.current.unit / 2);
    }

    @Override
    protected void uninstallDefaults(@NotNull AbstractButton b) {
        b.setRolloverEnabled(false);
        super.uninstallDefaults(b);
    }
}
