/*
 * Supplies static factories for styled labels and for a button that returns the wizard to its
 * choice page. The value-label and alternatives-link factories simply delegate to the other two.
 */
package com.alvero.license.activation;

import com.alvero.ui.ActionButton;
import com.alvero.ui.CardPanel;
import com.alvero.ui.FontCache;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public final class ActivationWidgets {
    @NotNull
    public static JLabel createStyledLabel(@NotNull String text) {
        if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        JLabel label = new JLabel(text);
        FontCache fontCache = new FontCache(label);
        // The cache is seeded with the label's current font so the styled variant is derived from
        // it.
        fontCache.setFont(label.getFont());
        label.setFont(fontCache.getStyledFont(8));
        if (label == null) throw new IllegalStateException("Method must not return null");
        return label;
    }

    @NotNull
    public static ActionButton createEnterKeyButton(@NotNull ActivationHost wizard) {
        if (wizard == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        ActionButton actionButton = new ActionButton("enter another license key");
        // Targets the host's choice page with a slide-to-right transition, whichever step is
        // showing when clicked.
        actionButton.addActionListener(event -> wizard.showStepAnimated(wizard.getChoicePage(), CardPanel.Transition.SLIDE_TO_RIGHT));
        if (actionButton == null) throw new IllegalStateException("Method must not return null");
        return actionButton;
    }

    @NotNull
    public static JLabel createValueLabel(@NotNull String text) {
        return createStyledLabel(text);
    }

    @NotNull
    public static ActionButton createAlternativesLink(@NotNull ActivationHost wizard) {
        // Produces the same button, with the same label and action, as createEnterKeyButton.
        return createEnterKeyButton(wizard);
    }
}
