package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionButton;
import com.alvero.ui.FontCache;
import com.alvero.ui.CardPanel;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * Shared widget builders for the activation pages.
 */
public final class ActivationComponents {

    /**
     * Builds a label in the pages' styled font at size step 8; a null text throws
     * IllegalArgumentException before any widget is made.
     */
    @NotNull
    public static JLabel createLabel(@NotNull final String text) {
        if ( text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final JLabel label = new JLabel(text);
        final FontCache helper = new FontCache(label);
        helper.setFont(label.getFont());
        // The font scaler is seeded with the label's own font, then the label takes the scaled
        // size from it.
        label.setFont(helper.getStyledFont(8));
        if ( label == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return label;
    }

    /**
     * Builds the "enter another license key" button, which takes the wizard back to its choice
     * page; a null wizard throws IllegalArgumentException.
     */
    @NotNull
    public static ActionButton createLicenseButton(@NotNull final ActivationWizard wizard) {
        if ( wizard == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final ActionButton licenseButton = new ActionButton("enter another license key");
        // The button leads back to the choice page and slides toward the right, like a backward
        // move.
        licenseButton.onAction((final ActionEvent it) -> wizard.showStep(wizard.getChoiceStep(), CardPanel.Transition.SLIDE_TO_RIGHT));
        if ( licenseButton == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return licenseButton;
    }
}
