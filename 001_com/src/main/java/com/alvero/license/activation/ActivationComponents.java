package com.alvero.license.activation;

import com.alvero.ui.ActionButton;
import com.alvero.ui.CardPanel;
import com.alvero.ui.FontCache;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * Labels and buttons shared by the steps of {@link ActivationWizard}.
 */
public final class ActivationComponents {
    private ActivationComponents() {
    }

    @NotNull
    public static JLabel createLabel(@NotNull String text) {
        JLabel label = new JLabel(text);
        FontCache fontCache = new FontCache(label);
        fontCache.setFont(label.getFont());
        label.setFont(fontCache.getStyledFont(8));
        return label;
    }

    @NotNull
    public static ActionButton createLicenseButton(@NotNull ActivationWizard wizard) {
        ActionButton actionButton = new ActionButton("enter another license key");
        // Slides back to the choice step so the user can start again with a different key.
        actionButton.addActionListener(event -> wizard.showStep(wizard.getChoiceStep(), CardPanel.Transition.SLIDE_TO_RIGHT));
        return actionButton;
    }
}
