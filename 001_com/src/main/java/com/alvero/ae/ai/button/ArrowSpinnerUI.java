/*
 * Replaces the spinner's arrow controls with small triangle icon buttons. BasicSpinnerUI asks
 * createNextButton and createPreviousButton for its arrows. Each builds a button whose action
 * steps the spinner, installs the base class's arrow listeners on it, and returns it wrapped in a
 * panel that positions it. The nested buttons build their normal and hover triangles from the
 * theme palette in updateUI.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Fill;
import com.alvero.ui.IconButton;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Anchor;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public final class ArrowSpinnerUI extends BasicSpinnerUI {
    @NotNull
    private final JSpinner spinner;

    private ArrowSpinnerUI(@NotNull JSpinner spinner) {
        this.spinner = spinner;
    }

    /**
     * The component must be a JSpinner, or the cast throws.
     */
    public static ComponentUI createUI(@NotNull JComponent c) {
        return new ArrowSpinnerUI((JSpinner)c);
    }

    @Override
    protected Component createNextButton() {
        final NextButton button = new NextButton();
        button.addActionListener(e -> {
            Object o = spinner.getNextValue();
            // The model returns null when there is no value past its bound, so a click at the
            // limit changes nothing.
            if (o != null)
                spinner.setValue(o);
        });
        installNextButtonListeners(button);
        JPanel panel = new JPanel(new GridBagLayout());
        // Anchored to the panel's bottom with no fill, the button keeps its own size and gets 2
        // pixels of inset on its left and bottom.
        panel.add(button,new GridConstraints(1, 1, 1, 1, 0.0, 1.0, Anchor.SOUTH, Fill.NONE, new Insets(0, 2, 2, 0)));
        return panel;
    }

    @Override
    protected Component createPreviousButton() {
        final PreviousButton button = new PreviousButton();
        button.addActionListener(e -> {
            Object o = spinner.getPreviousValue();
            if (o != null)
                spinner.setValue(o);
        });
        installPreviousButtonListeners(button);
        JPanel panel = new JPanel(new GridBagLayout());
        // Mirrors the next button: anchored to the top, with 2 pixels of inset on the top and
        // left.
        panel.add(button, new GridConstraints(1, 1, 1, 1, 0.0, 1.0, Anchor.NORTH, Fill.NONE, new Insets(2, 2, 0, 0)));
        return panel;
    }

    private static final class NextButton extends IconButton {
        private NextButton() {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            updateUI();
        }

        @Override
        public void updateUI() {
            final ThemeColors.SpinnerPalette palette = ThemeColors.spinnerPalette;
            icon = new TriangleIcon(palette.iconColor, TriangleIcon.Direction.TOP, 9, 5);
            hoverIcon = new TriangleIcon(palette.hoverIconColor, TriangleIcon.Direction.TOP, 9, 5);
        }
    }

    private static final class PreviousButton extends IconButton {
        private PreviousButton() {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            updateUI();
        }

        @Override
        public void updateUI() {
            final ThemeColors.SpinnerPalette palette = ThemeColors.spinnerPalette;
            icon = new TriangleIcon(palette.iconColor, TriangleIcon.Direction.BOTTOM, 9, 5);
            hoverIcon = new TriangleIcon(palette.hoverIconColor, TriangleIcon.Direction.BOTTOM, 9, 5);
        }
    }
}
