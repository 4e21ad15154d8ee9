/*
 * Supplies a placeholder wizard step whose component is a panel holding a single "License details"
 * label. It reads nothing from the ActivationResult: canProceed and handleResult return false for
 * every input and getHelpText returns null, each after null checks on its arguments.
 */
package com.alvero.license.activation;

import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseDetailsPanel implements WizardStep<ActivationResult> {

    private final class LicenseDetailsView extends JPanel {
        public LicenseDetailsView() {
            super(new GridBagLayout());

            add(new JLabel("License details"));
        }
    }

    @NotNull
    private final LicenseDetailsView panel = new LicenseDetailsView();


    @Override
    @NotNull
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean canProceed(@NotNull ActivationResult result, @NotNull WizardStep<ActivationResult> step) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (step == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // No target step passes this check, whatever the result.
        return false;
    }

    @Nullable
    @Override
    public String getHelpText(@NotNull ActivationResult result, @NotNull Wizard.Direction direction) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (direction == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        return null;
    }

    @Override
    public boolean handleResult(@NotNull ActivationResult result) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Unlike the other activation steps, it leaves the host's actions unchanged.
        return false;
    }
}
