/*
 * Adapts SshSettingsPanel to a package-private wizard step: applySettings loads the profile into
 * the panel, and validate saves the panel into it. The message of a ValidationException becomes
 * the returned error text, and null is returned when the save completes.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.di.AppComponent2;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TunnelPanelDelegate implements WizardStep<ConnectionProfile> {

    @NotNull
    private final SshSettingsPanel panel;

    public TunnelPanelDelegate(@NotNull AppComponent2 registry) {
        this.panel = new SshSettingsPanel(registry);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return panel.getComponent();
    }

    @Override
    public boolean applySettings(@NotNull ConnectionProfile settings) {
        panel.load(settings);
        return false;
    }

    @Override
    public @Nullable String validate(@NotNull ConnectionProfile object, Wizard.@NotNull Direction direction) {
        try {
            // Saving doubles as validation here, and the direction argument is not consulted.
            panel.save(object);
        } catch (ValidationException ex) {
            return ex.message;
        }
        return null;
    }
}
