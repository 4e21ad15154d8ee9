/*
 * Gives a spinner triangle arrow buttons that step its value when clicked. Each button is an
 * IconButton with a second triangle shown on hover. The button is wrapped in a GridBagLayout
 * panel, and that panel is what BasicSpinnerUI receives in its place.
 */
package com.alvero.laf.metal;

import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconButton;
import com.alvero.ui.Position;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

import org.jetbrains.annotations.NotNull;

public final class SpinnerUi extends BasicSpinnerUI {
    private final @NotNull JSpinner spinner;

    private SpinnerUi(final @NotNull JSpinner spinner) {
        this.spinner = spinner;
    }

    public static ComponentUI createUI(final @NotNull JComponent c) {
        return new SpinnerUi((JSpinner)c);
    }

    @Override
    protected Component createNextButton() {
        NextArrowButton button = new NextArrowButton();
        // The spinner model returns null when there is no next value, as at its maximum, so the
        // click then leaves the value unchanged.
        button.addClickListener(e -> {
            Object value = spinner.getNextValue();
            if (value != null) {
                spinner.setValue(value);
            }
        });
        // Also hands the button to BasicSpinnerUI's own listener setup for the next button.
        installNextButtonListeners(button);
        // the panel keeps the button at its preferred size, anchored towards the spinner's middle
        JPanel top = new JPanel(new GridBagLayout());
        // The insets leave 2 pixels on the left and 2 below the up button.
        top.add(
            button,
            new GridConstraints(
                1,
                1,
                1,
                1,
                0,
                1.0,
                Position.SOUTH,
                Fill.NONE,
                new Insets(0, 2, 2, 0)
            )
        );
        return top;
    }

    @Override
    protected Component createPreviousButton() {
        PreviousArrowButton button = new PreviousArrowButton();
        // A null previous value, as at the model's minimum, leaves the value unchanged.
        button.addClickListener(e -> {
            Object value = spinner.getPreviousValue();
            if (value != null) {
                spinner.setValue(value);
            }
        });
        installPreviousButtonListeners(button);
        // the panel keeps the button at its preferred size, anchored towards the spinner's middle
        JPanel top = new JPanel(new GridBagLayout());
        // Here the 2 pixels sit above the down button instead of below it.
        top.add(
            button,
            new GridConstraints(
                1,
                1,
                1,
                1,
                0,
                1.0,
                Position.NORTH,
                Fill.NONE,
                new Insets(2, 2, 0, 0)
            )
        );
        return top;
    }

    private static final class NextArrowButton extends IconButton {
        private NextArrowButton() {
            // The border is set before updateUI is called, so both icons exist from construction
            // on.
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            updateUI();
        }

        @Override
        public void updateUI() {
            // Rebuilding the icons from the current spinner theme lets a UI update pick up new
            // colors.
            Theme.SpinnerTheme theme = Theme.spinnerTheme;
            // Normal and hover icons differ only in their color pair; direction and the two size
            // numbers match.
            icon = new TriangleIcon(theme.buttonPair, TriangleIcon.Direction.TOP, 9, 5);
            hoverIcon = new TriangleIcon(theme.arrowPair, TriangleIcon.Direction.TOP, 9, 5);
        }
    }

    private static final class PreviousArrowButton extends IconButton {
        private PreviousArrowButton() {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            updateUI();
        }

        @Override
        public void updateUI() {
            Theme.SpinnerTheme theme = Theme.spinnerTheme;
            // Mirrors NextArrowButton with the triangle pointing down.
            icon = new TriangleIcon(theme.buttonPair, TriangleIcon.Direction.BOTTOM, 9, 5);
            hoverIcon = new TriangleIcon(theme.arrowPair, TriangleIcon.Direction.BOTTOM, 9, 5);
        }
    }
}
